package com.evdevio.fenlevex.protocol.response.meta;

/**
 * Describes a content parameter of a resource.
 */
public class ContentParamMetaDataDTO {

	public ContentParamMetaDataDTO() {
	}
}
