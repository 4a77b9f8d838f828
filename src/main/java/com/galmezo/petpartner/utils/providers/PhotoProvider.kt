package com.galmezo.petpartner.utils.providers

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * The app's FileProvider (authority `<applicationId>.provider`, paths in res/xml/file_paths.xml).
 * It keeps the application context so photo files can be shared as content URIs from anywhere.
 */
class PhotoProvider : FileProvider() {

    override fun onCreate(): Boolean {
        appContext = context?.applicationContext
        return super.onCreate()
    }

    companion object {
        private var appContext: Context? = null

        /** A content URI for [file], which must lie under one of the provider's paths. */
        @JvmStatic
        fun getPhotoUri(file: File): Uri {
            val context = checkNotNull(appContext) { "PhotoProvider has not been created" }
            return getUriForFile(context, context.packageName + ".provider", file)
        }
    }
}
