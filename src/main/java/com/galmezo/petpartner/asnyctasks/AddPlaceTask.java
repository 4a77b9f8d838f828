/*
 * Adds one provider to the current user's list in the background, then, on the UI thread, records
 * it locally and returns it to the calling activity. onPreExecute shows a blocking wait dialog,
 * and doInBackground calls the web service with the place id passed to execute. onPostExecute then
 * either saves the returned Place, sends analytics, sets a result intent and finishes the
 * activity, or shows an alert.
 */
package com.galmezo.petpartner.asnyctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.SelectProvidersActivity;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

import java.util.Locale;

/**
 * This background task is used to add a provider to a user's list of providers.
 */
public class AddPlaceTask extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Every UI step checks this for null first; with no activity, the service call still runs but
	 * nothing is shown or saved.
	 */
	PetPartnerActivity associatedActivity = null;

	//return results
	private boolean hasCompleted = false;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible to the UI-thread callback.
	 */
	private Place response = null;
	private long placeId = -1;
	private String searchTermUsed;
	private String locationTermUsed;

	private boolean isFromMap = false;

	private ProgressDialog mWaitDialog;
	
	public AddPlaceTask(PetPartnerActivity activity){		
		attach(activity);
	}
	
	void attach(PetPartnerActivity activity){
		this.associatedActivity = activity;
	}

	public void setFromMap(boolean isFromMap) {
		this.isFromMap = isFromMap;
	}

	@Override
	protected void onCancelled(){
		// Runs instead of onPostExecute when the task is cancelled, and only turns off the toolbar
		// progress indicator.
		if(this.associatedActivity != null){
			this.associatedActivity.setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	@Override
	protected void onPreExecute(){
		this.hasCompleted = false;
	
		if(this.associatedActivity != null){
			this.associatedActivity.setSupportProgressBarIndeterminateVisibility(true);
			// Indeterminate wait dialog with an empty title; onPostExecute dismisses it if the
			// activity is still alive.
			mWaitDialog = ProgressDialog.show(associatedActivity, "", "Adding Provider...", true);
		}
				
	}

	@Override
	protected void onPostExecute(final Boolean success){

		// isDestroyed exists only from API 17, so older devices skip that check. A destroyed
		// activity gets no dialog, result or toast; only hasCompleted is set.
		if(this.associatedActivity != null &&
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || 
				!associatedActivity.isDestroyed())){
			
			if(mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}

			this.associatedActivity.setSupportProgressBarIndeterminateVisibility(false);

			if(success){

				//load the current user if necessary
				if(PetPartnerActivity.mCurrentUser == null){
					this.associatedActivity.refreshDatabaseHelper();
					PetPartnerActivity.loadCurrentUser(this.associatedActivity);
				}

	        	//and update the users places
				PetPartnerActivity.mDatabaseHelper.CreateDBObject(this.response);
				PetPartnerActivity.mCurrentUser.places.add(this.response);


				PrinoTecAnalyticsTracker.send(this.associatedActivity.getApplicationContext(),
						this.associatedActivity.getString(R.string.GA_ANALYTICS_CATEGORY_TODO)
						, this.associatedActivity.getString(R.string.GA_ANALYTICS_ACTION_ADD_NEW)
						, response.name, response.placeId);
				PrinoTecAnalyticsTracker.send(this.associatedActivity.getApplicationContext(),
						"Provider Search", "Add Provider from " + (isFromMap ? "Map View" : "List View"), "",
						1L);

				Intent resultIntent = new Intent(this.associatedActivity.getApplicationContext(), SelectProvidersActivity.class);
				resultIntent.putExtra("placeId", this.response.placeId);
				resultIntent.putExtra("name", this.response.name);
				resultIntent.putExtra("googlePhotoURL", this.response.googlePhotoURL);
				// The cropped image URL extra is added only when the Place has an image with a
				// non-empty URL, so receivers must handle the extra being absent.
				if (this.response.image != null && !TextUtils.isEmpty(this.response.image.croppedHighResURL)) {
					resultIntent.putExtra("croppedHighResURL", this.response.image.croppedHighResURL);
				}
				this.associatedActivity.setResult(Activity.RESULT_OK, resultIntent);
				Toast.makeText(this.associatedActivity,
						String.format(Locale.getDefault(), "%s has been added to providers", response.name),
						Toast.LENGTH_SHORT).show();
				this.associatedActivity.finish();
			} else {

				// A response that carries errors shows the server's message; a null response gets
				// the generic retry alert.
				if(response != null && response.errors != null){
					
					//display an alert showing the reason why this update may not have worked
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.associatedActivity);
					alertBuilder.setMessage(this.response.errors.errorMessage);
					alertBuilder.setPositiveButton("Ok", null);
					alertBuilder.show();
					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.associatedActivity);
					builder.setTitle("Unable to Update Info");
					builder.setMessage("Please try again in a moment");
					builder.setPositiveButton("Ok", null);
					builder.show();
				}
			}
	
			this.hasCompleted = true;	
		} else {
			this.hasCompleted = true;			
		}
	}

	@Override
	protected Boolean doInBackground(Object... objects) {
		// The first argument to execute must be a Long; it is unboxed into placeId.
		this.placeId = (Long) objects[0];
		Boolean success = false;

		PetPartnerWebServices service = new PetPartnerWebServices();
		response = service.AddUserPlace(PetPartnerActivity.mCurrentUserId, placeId, 0);
		// Success needs both a response and no error object on it; the Place is kept either way,
		// so onPostExecute can show its errors.
		if(response != null && response.errors == null){
            success = true;
		}

		return success;
		
	}

    public void setLocationTermUsed(String locationTermUsed) {
	    this.locationTermUsed = locationTermUsed;
    }

    public void setSearchTermUsed(String searchTermUsed) {
        this.searchTermUsed = searchTermUsed;
    }
	
}
