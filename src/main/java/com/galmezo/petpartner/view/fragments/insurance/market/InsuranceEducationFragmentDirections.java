/*
 * Static factories build the NavDirections the education screen hands to navigation. One carries
 * only an action id. The other wraps a title in ActionToEditDetails, whose setter can be chained
 * before navigating, and whose getArguments builds a new Bundle on each call.
 */
package com.galmezo.petpartner.view.fragments.insurance.market;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.galmezo.petpartner.R;

/** Where the education screen leads: the disclaimer (terms) and Edit details. */
public class InsuranceEducationFragmentDirections {
	/**
	 * Private, so the class is used only through its static factories.
	 */
	private InsuranceEducationFragmentDirections() {
	}

	@NonNull
	public static NavDirections actionToDisclaimer() {
		return new ActionOnlyNavDirections(R.id.actionToDisclaimer);
	}

	@NonNull
	public static ActionToEditDetails actionToEditDetails(@NonNull String messageTitle) {
		return new ActionToEditDetails(messageTitle);
	}

	/** Edit details with its title; fromEducation makes it hand back to the education screen (isEducationFlow). */
	public static class ActionToEditDetails implements NavDirections {
		private final String messageTitle;
		/**
		 * Stays false unless setFromEducation is called, so isEducationFlow is false by default.
		 */
		private boolean fromEducation;

		private ActionToEditDetails(String messageTitle) {
			this.messageTitle = messageTitle;
		}

		@NonNull
		public ActionToEditDetails setFromEducation(boolean fromEducation) {
			// Returns this so the flag can be set inline, e.g.
			// actionToEditDetails(title).setFromEducation(true).
			this.fromEducation = fromEducation;
			return this;
		}

		@Override
		public int getActionId() {
			return R.id.navigateToEditDetails;
		}

		@NonNull
		@Override
		public Bundle getArguments() {
			Bundle result = new Bundle();
			result.putString("message_title", messageTitle);
			result.putBoolean("isEducationFlow", fromEducation);
			return result;
		}
	}
}
