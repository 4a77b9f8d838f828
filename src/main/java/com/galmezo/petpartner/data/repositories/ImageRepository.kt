/*
 * Uploads bitmaps as multipart parts for the home header, notes, pets and profiles. Each upload
 * returns null when an input is missing or `ImageHelper.toMultipartPart` yields null, and
 * otherwise returns the API's response. Only `uploadNoteImage` awaits a Retrofit Call and writes
 * to PrinoTecDB: it saves the returned ImageLinks and re-saves the note pointing at them. The
 * other uploads return the API result unchanged and store nothing.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.graphics.Bitmap
import app.prinotec.helpers.ImageHelper
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import retrofit2.Response
import retrofit2.awaitResponse

class ImageRepository(
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB
) {

    companion object {

        /**
         * Pulls the shared API and database instances; the overload below accepts them directly
         * instead.
         */
        fun create(application: Application): ImageRepository {
            val prinoTecAPI = PrinoTecAPI.getInstance()
            val prinoTecDB = PrinoTecDB.getInstance(application)
            return ImageRepository(prinoTecAPI, prinoTecDB)
        }

        fun create(prinoTecAPI: PrinoTecAPI, prinoTecDB: PrinoTecDB): ImageRepository {
            return ImageRepository(prinoTecAPI, prinoTecDB)
        }
    }

    /**
     * Unlike the other uploads, a null image goes straight to toMultipartPart. A null result there
     * means no request is made.
     */
    suspend fun uploadHeaderImage(image: Bitmap?): Response<ImageLinks>? {
        val body = ImageHelper.toMultipartPart(image) ?: return null
        return prinoTecAPI.uploadHomeHeaderImage(body)
    }

    /**
     * Null means no request was made. A returned response can still be an HTTP error, and in that
     * case nothing is stored.
     */
    suspend fun uploadNoteImage(image: Bitmap?, currentNote: Note?): Response<ImageLinks>? {
        if (image == null || currentNote == null) return null
        val body = ImageHelper.toMultipartPart(image) ?: return null
        val response = prinoTecAPI.uploadNoteImage(body, currentNote.noteId).awaitResponse()
        val imageLinks = response.body()
        if (response.isSuccessful && imageLinks != null) {
            prinoTecDB.createDBObject(imageLinks)
            // The note passed in is changed in place, so the caller's object also points at the
            // new links afterwards.
            currentNote.apply {
                this.image = imageLinks
            }
            prinoTecDB.createDBObject(currentNote)
        }
        return response
    }

    /**
     * Pet and profile uploads await the API method directly and skip the database.
     */
    suspend fun uploadPetImage(image: Bitmap?, petId: Long?): Response<ImageLinks>? {
        if (image == null || petId == null) return null
        val body = ImageHelper.toMultipartPart(image) ?: return null
        return prinoTecAPI.uploadPetImage(body, petId)
    }

    suspend fun uploadProfileImage(image: Bitmap?, currentUserId: Long?): Response<ImageLinks>? {
        if (image == null || currentUserId == null) return null
        val body = ImageHelper.toMultipartPart(image) ?: return null
        return prinoTecAPI.uploadProfileImage(body, currentUserId)
    }
}
