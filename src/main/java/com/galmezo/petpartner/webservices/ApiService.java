/*
 * Declares Retrofit endpoints. Each method returns a Call that the caller must execute or enqueue,
 * with the path argument put into the relative URL.
 */
package com.galmezo.petpartner.webservices;

import com.galmezo.petpartner.data.models.FirstLoginRefreshToken;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.Note;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit calls of the older repositories, on the older models.
 */
public interface ApiService {

    @GET("animals/{animalId}/LabPanels")
    Call<List<LabPanel>> getAnimalLabPanels(@Path("animalId") long animalId);

    /**
     * The body comes back as a raw ResponseBody, not a parsed model, and the id is a String path
     * value.
     */
    @POST("Animals/{animalId}/reactivateAnimal")
    Call<ResponseBody> reactivateAnimal(@Path("animalId") String animalId);

    /**
     * The same animal id goes into the path, and the Animal is serialized as the request body by
     * the configured converter.
     */
    @PUT("Animals/{animalId}")
    Call<Animal> updateAnimal(@Path("animalId") long animalId, @Body Animal animal);

    @PUT("notes/{noteId}")
    Call<Note> updateNote(@Path("noteId") long noteId, @Body Note note);

    /**
     * userId is a String path value, unlike the long ids above.
     */
    @GET("Users/{userId}/FirstLoginRefreshToken")
    Call<FirstLoginRefreshToken> fetchFirstLoginRefreshToken(@Path("userId") String userId);
}
