/*
 * Sends note updates through a Retrofit ApiService built with the access token held by
 * PetPartnerActivity. updateNote enqueues the call asynchronously and reports through the given
 * callback.
 */
package com.galmezo.petpartner.data.repositories;

import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.webservices.ApiService;
import com.galmezo.petpartner.webservices.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;

public class NoteRepository {

    private static ApiService prinoTecService;

    public NoteRepository(String deviceId) {

        // The token is read when the repository is constructed. Because the field is static, each
        // new instance replaces the shared service.
        NoteRepository.prinoTecService = ApiClientFactory.createService(ApiService.class, "https://api.vetcare.example/api/v2/", PetPartnerActivity.accessToken);

    }

    public void updateNote(Note note, final Callback<Note> callback) {

        // note must be non-null because its ID is read directly.
        Call<Note> call = prinoTecService.updateNote(note.noteId, note);

        call.enqueue(callback);

    }
}
