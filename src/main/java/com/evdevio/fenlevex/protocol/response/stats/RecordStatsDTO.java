/*
 * Holds one record value with its timestamp, id and text, stored as given in n, ts, id and t.
 */
package com.evdevio.fenlevex.protocol.response.stats;

public class RecordStatsDTO {
	public double n;
	public long ts;
	public long id;
	public String t;
		
	public RecordStatsDTO() {
	}
	
	public RecordStatsDTO(double value,long timestamp,long id,String text) {
		this.n = value;
		this.ts = timestamp;
		this.id = id;
		this.t = text;
	}
}
