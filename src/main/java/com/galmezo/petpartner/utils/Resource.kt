package com.galmezo.petpartner.utils

import analytics.ApiRequestType

/**
 * Status plus optional payload; navigation, endpoint and statusCode are filled in only by the
 * success and error factories.
 */
data class Resource(
        val status: ResourceStatus,
        val data: Any?,
        val message: String?,
        val navigation: Int?,
        val title: String? = "",
        val endpoint: ApiRequestType? = null,
        val statusCode: Int? = null
) {
    companion object ResourceFactory {
        /**
         * The factories pass title explicitly, so it is null unless given, not the constructor
         * default "".
         */
        fun loading(data: Any?, message: String? = null, title: String? = null ) = Resource(ResourceStatus.LOADING, data, message, null, title)
        fun success(data: Any?, message: String? = null, navigation: Int? = null, endpoint: ApiRequestType? = null, title: String? = null, statusCode: Int? = null) = Resource(ResourceStatus.SUCCESS, data, message, navigation, title, endpoint, statusCode)
        fun error(data: Any? = null, message: String? = null, navigation: Int? = null, endpoint: ApiRequestType? = null, title: String? = null, statusCode: Int? = null) = Resource(ResourceStatus.ERROR, data, message, navigation, title, endpoint, statusCode)
    }
}
