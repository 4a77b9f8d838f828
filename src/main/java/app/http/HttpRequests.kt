package app.http

import ye.g0_2

/**
 * Utilities for dealing with HTTP requests.
 */
object HttpRequests {

    /**
     * Rebuilds GET and POST requests that carry a body; any other request is returned unchanged.
     */
    fun stripBody(request: g0_2): g0_2 =
        stripBodyIfNeeded(request)

    private fun stripBodyIfNeeded(request: g0_2): g0_2 {
        val body = request.c()
        val requestMethod = request.i()
        // The method match is exact and case-sensitive, so "get" or "post" requests are returned
        // unchanged.
        return if (body != null && (requestMethod == "GET" || requestMethod == "POST")) {
            request.j().f().t(body).d(null).b()
        } else {
            request
        }
    }
}
