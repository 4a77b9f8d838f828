/*
 * Builds a Retrofit ContentApi whose Gson uses the custom Date deserializer and serializer, with
 * an OkHttp client that has 45-second connect, read and write timeouts. Every getInstance call
 * creates a new Gson, client and proxy. Unlike ServiceFactory, it attaches no authenticator or
 * header interceptor.
 */
package com.galmezo.petpartner.data.remote.api.services

import com.google.gson.GsonBuilder
import com.galmezo.petpartner.data.remote.api.deserializers.DateDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.DateSerializer
import com.galmezo.petpartner.viewmodel.ContentApi
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HomeContentAPIService {
    private const val WEB_SERVICE_URL_PATH = "https://content.example/home_page_content/navigation/"

    fun getInstance(): ContentApi {

        val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .registerTypeAdapter(Date::class.java, DateSerializer())
                .create()

        val retrofit = Retrofit.Builder()
                .baseUrl(BackendAddress.resolve(WEB_SERVICE_URL_PATH))
                .addConverterFactory(GsonConverterFactory.create(gson))


        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .build()
        // This must be set before build; without it Retrofit creates a default client and the
        // timeouts above would not apply.
        retrofit.client(okHttpClient)
        return retrofit.build()
                .create(ContentApi::class.java)
    }
}
