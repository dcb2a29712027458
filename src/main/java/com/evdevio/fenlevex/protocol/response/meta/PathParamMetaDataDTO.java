package com.evdevio.fenlevex.protocol.response.meta;

/**
 * Describes a path parameter of a resource.
 */
public class PathParamMetaDataDTO {

	public PathParamMetaDataDTO() {
	}
}
