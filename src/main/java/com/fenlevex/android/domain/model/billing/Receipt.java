/*
 * Gson-mapped pair of a data string and its signature; the DATA and SIGNATURE constants hold the
 * same JSON key names as the annotations.
 */
package com.fenlevex.android.domain.model.billing;

import com.google.gson.annotations.SerializedName;

public class Receipt
{
	
	@SerializedName("data")
	public String data;
	@SerializedName("signature")
	public String signature;
	public static final String SIGNATURE = "signature";
	public static final String DATA = "data";
	
	public Receipt() {}

	
	public Receipt(String data, String signature)
	{
		this.data = data;
		this.signature = signature;
	}
}
