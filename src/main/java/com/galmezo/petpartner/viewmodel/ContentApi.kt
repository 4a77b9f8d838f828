/*
 * Retrofit interface that fetches content.json as a ContentResponse call.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.models.db.home.ContentResponse
import retrofit2.Call
import retrofit2.http.GET

interface ContentApi {
    @GET("content.json")
    fun getContent(): Call<ContentResponse>
}
