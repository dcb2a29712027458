/*
 * Timing stats for one uri, all held as ints: count n, max, min, avg and rps.
 */
package com.evdevio.fenlevex.protocol.response.profiling;

public class ProfilingDataDTO {
	public String uri;
	public int n;
	public int max;
	public int min;
	public int avg;
	public int rps;

	public ProfilingDataDTO() {
	}

	/**
	 * Values are stored unchecked, so nothing enforces min ≤ avg ≤ max.
	 */
	public ProfilingDataDTO(String uri, int count, int max, int min, int average, int rps) {
		this.uri = uri;
		this.n = count;
		this.max = max;
		this.min = min;
		this.avg = average;
		this.rps = rps;
	}
}
