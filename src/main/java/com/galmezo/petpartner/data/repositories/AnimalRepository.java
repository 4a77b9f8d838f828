/*
 * Wraps three animal endpoints of a Retrofit ApiService: lab panel lookup, reactivation and
 * update. Each method builds a Call and enqueues it, so the request runs asynchronously and the
 * caller's callback receives the response or the failure.
 */
package com.galmezo.petpartner.data.repositories;

import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.webservices.ApiService;
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class AnimalRepository {

    /**
     * Static, so every instance shares whichever service the most recent constructor call created.
     */
    private static ApiService prinoTecService;

    public AnimalRepository() {

        this.prinoTecService = ServiceFactory.INSTANCE.createService(ApiService.class, "https://api.vetcare.example/api/v2/");

    }

    public void fetchAnimalLabPanels(long animalId, final Callback<List<LabPanel>> callback) {

        Call<List<LabPanel>> call = prinoTecService.getAnimalLabPanels(animalId);

        call.enqueue(callback);

    }

    public void reactivateAnimal(String animalId, final Callback<ResponseBody> callback) {

        Call<ResponseBody> call = prinoTecService.reactivateAnimal(animalId);

        call.enqueue(callback);

    }

    public void updatePetInsuranceBreed(Animal animal, final Callback<Animal> callback) {

        // A null animal returns without enqueuing anything, so the callback is never invoked.
        if (animal == null) return;

        Call<Animal> call = prinoTecService.updateAnimal(animal.animalId, animal);

        call.enqueue(callback);

    }
}
