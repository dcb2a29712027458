/*
 * Describes one resource by method m and uri, plus metadata for its query params, its path params
 * and a single content param.
 */
package com.evdevio.fenlevex.protocol.response.meta;

import java.util.List;

public class ResourceMetaDataDTO {
	public String m;
	public String uri;
	public List<QueryParamMetaDataDTO> qp;
	public List<PathParamMetaDataDTO> pp;
	public ContentParamMetaDataDTO cp;

	public ResourceMetaDataDTO() {
	}

	public ResourceMetaDataDTO(String method, String uri, List<QueryParamMetaDataDTO> queryParams, List<PathParamMetaDataDTO> pathParams,
			ContentParamMetaDataDTO contentParam) {
		this.m = method;
		this.uri = uri;
		// The lists are kept by reference, not copied, so changes made to them after construction
		// show through this object.
		this.qp = queryParams;
		this.pp = pathParams;
		this.cp = contentParam;
	}

}
