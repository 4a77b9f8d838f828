/*
 * Rebuilds the outgoing request from the chain's client, copies the chain with that request, and
 * continues the call through the copy.
 */
package app.chain

import okhttp3.internal.http.RealInterceptorChain
import okhttp3.Interceptor
import okhttp3.Response

object ChainInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Any Chain other than RealInterceptorChain throws ClassCastException here.
        val realChain = chain as RealInterceptorChain
        val builder = realChain.copy(request = realChain.client().newRequest(realChain))
        return builder.proceed(builder.request())
    }
}
