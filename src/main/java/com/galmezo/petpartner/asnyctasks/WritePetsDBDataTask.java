package com.galmezo.petpartner.asnyctasks;

import android.os.AsyncTask;

import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.models.Animal;

import java.util.ArrayList;

/**
 * This background task class is used to update the sqllite database storing animal data
 * on the phone.
 */
public class WritePetsDBDataTask extends AsyncTask<Object, Object, Boolean> {
	
	//return results
	private ArrayList<Animal> mNewResultsList = new ArrayList<>();

	@Override
	protected Boolean doInBackground(Object... objects) {
		// objects[0] must be the full list of the user's animals as an ArrayList<Animal>.
		mNewResultsList = (ArrayList<Animal>) objects[0];
		// The animals are marked before the writes and the deletion runs after them. This sequence
		// lets deleteAnimalsNotOnServer remove the pets missing from this list.
		PetPartnerActivity.dbAdapter.markAnimalsNotOnServer();
		
		for(Animal curAnimal : mNewResultsList){
			PetPartnerActivity.dbAdapter.CreateDBObject(curAnimal);

			if (curAnimal != null && curAnimal.additionalData != null) {
			    curAnimal.saveAdditionalDataToCache(PetPartnerActivity.dbAdapter,
			            curAnimal.additionalData.hasLabPanels);
            }
		}

		//remove any pet record that is no longer on the server
		PetPartnerActivity.dbAdapter.deleteAnimalsNotOnServer();
		
		return true;
		
	}
	
}
