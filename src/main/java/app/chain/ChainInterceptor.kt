package app.chain

import ef.RealChain
import ye.Interceptor
import ye.Response

object ChainInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Any Chain other than RealChain throws ClassCastException here.
        val realChain = chain as RealChain
        // The client rebuilds the request from this chain before the call proceeds.
        val builder = realChain.copy(request = realChain.client().newRequest(realChain))
        return builder.proceed(realChain.call())
    }
}
