/*
 * Sends a smart-link request through Retrofit without blocking and hands the server's reply to the
 * caller's callback.
 */
package com.galmezo.petpartner.data.repositories

import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkRequest
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.Call
import retrofit2.Callback

class SmartLinkRepository(val prinoTecAPI: PrinoTecAPI) {

    companion object {
        fun create(prinoTecAPI: PrinoTecAPI): SmartLinkRepository {
            return SmartLinkRepository(prinoTecAPI)
        }
    }

    /**
     * Both casts are unchecked, so the callback must accept the body type that the API call really
     * produces.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSmartLink(smartLink: SmartLinkRequest, callback: Callback<*>) {
        val smartLinkCall = prinoTecAPI.getVetstoriaSmartLink(smartLink) as Call<Any?>
        smartLinkCall.enqueue(callback as Callback<Any?>)
    }
}
