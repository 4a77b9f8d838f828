package app.http

import okhttp3.Request

/**
 * Utilities for dealing with HTTP requests.
 */
object HttpRequests {

    /**
     * Rebuilds GET and POST requests that carry a body; any other request is returned unchanged.
     */
    fun stripBody(request: Request): Request =
        stripBodyIfNeeded(request)

    private fun stripBodyIfNeeded(request: Request): Request {
        val body = request.body
        val requestMethod = request.method
        // The method match is exact and case-sensitive, so "get" or "post" requests are returned
        // unchanged.
        return if (body != null && (requestMethod == "GET" || requestMethod == "POST")) {
            request.newBuilder().get().tag(null).build()
        } else {
            request
        }
    }
}
