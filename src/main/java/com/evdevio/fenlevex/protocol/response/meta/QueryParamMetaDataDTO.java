package com.evdevio.fenlevex.protocol.response.meta;

/**
 * Describes a query parameter of a resource.
 */
public class QueryParamMetaDataDTO {

	public QueryParamMetaDataDTO() {
	}
}
