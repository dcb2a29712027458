/*
 * Holds six per-category quota counts, set either from an int array or from six separate
 * arguments; SenchaMapDTO copies them into its own flat fields.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public class SenchaCategoryQuotasDTO {
	public int e;
    public int g;
    public int h;
    public int a;
    public int n;
    public int s;
    
    public SenchaCategoryQuotasDTO() {
    }
    
    /**
     * Reads indexes 0 to 5 in field order, so the array needs at least six elements, and any extra
     * elements are ignored.
     */
    public SenchaCategoryQuotasDTO(int[] counts) {
    	this.e = counts[0];
    	this.g = counts[1];
    	this.h = counts[2];
    	this.a = counts[3];
    	this.n = counts[4];
    	this.s = counts[5];
    }
    
    public SenchaCategoryQuotasDTO(int e,int g, int h,int a,
    		int n,int s)
    {
    	this.e = e;
    	this.g = g;
    	this.h = h;
    	this.a = a;
    	this.n = n;
    	this.s = s;
    }           

}
