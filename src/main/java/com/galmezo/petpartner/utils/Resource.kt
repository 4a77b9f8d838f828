/*
 * Wraps one result with a status and an optional payload, message, navigation id, title, endpoint
 * and status code; the factory functions fix the status. loading leaves navigation, endpoint and
 * status code null, and each factory passes a null title by default rather than the constructor's
 * empty string.
 */
package com.galmezo.petpartner.utils

import analytics.ApiRequestType

data class Resource<out T>(
        val status: ResourceStatus,
        val data: T?,
        val message: String?,
        val navigation: Int?,
        val title: String? = "",
        val endpoint: ApiRequestType? = null,
        val statusCode: Int? = null
) {
    companion object ResourceFactory {
        fun <T> loading(data: T?, message: String? = null, title: String? = null ) = Resource(ResourceStatus.LOADING, data, message, null, title)
        fun <T> success(data: T?, message: String? = null, navigation: Int? = null, requestType: ApiRequestType? = null, title: String? = null, statusCode: Int? = null) = Resource(ResourceStatus.SUCCESS, data, message, navigation, title, requestType, statusCode)
        fun <T> error(data: T? = null, message: String? = null, navigation: Int? = null, requestType: ApiRequestType? = null, title: String? = null, statusCode: Int? = null) = Resource(ResourceStatus.ERROR, data, message, navigation, title, requestType, statusCode)
    }
}
