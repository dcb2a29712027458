/*
 * Carries a coverage report: a list of covered resources cs, a list of uncovered resources us, and
 * an integer percentage t.
 */
package com.evdevio.fenlevex.protocol.response.coverage;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

import java.util.List;

public class CoverageReportResponseDTO extends ResponseDTO {
	public List<CoveredResourceDTO> cs;
	public List<CoveredResourceDTO> us;
	public int t;
	
	public CoverageReportResponseDTO() {}

	public CoverageReportResponseDTO(List<CoveredResourceDTO> coveredResources, List<CoveredResourceDTO> uncoveredResources, int coveredPercent) {
		// Only this constructor passes true to ResponseDTO; the empty one leaves cs, us and t
		// unset.
		super(true);
		this.cs = coveredResources;
		this.us = uncoveredResources;
		this.t = coveredPercent;
	}
}
