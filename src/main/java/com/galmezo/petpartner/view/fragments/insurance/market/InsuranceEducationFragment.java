/*
 * Shows an insurance education screen where the user picks one pet and enters a ZIP code, then
 * fetches pricing options and moves on to the quotes screen. onCreate gets the activity-scoped
 * PetInsuranceViewModel2. onCreateView binds the views, places the ZIP input above or below the
 * content depending on the view model's zip-on-top flag, and fills the pet selector. onViewCreated
 * binds the text and sets up the ZIP field. The Find a quote click goes through continueToQuotes,
 * which may run a breed lookup via resolveBreed before fetchCoverageOptions posts the filter.
 * Selected pet, edited pet, ZIP and pricing options all live in the view model, and the two
 * dialogs share one alertDialog field.
 */
package com.galmezo.petpartner.view.fragments.insurance.market;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed;
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails;
import com.galmezo.petpartner.data.models.response.Breed;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PrinoTecActivity;
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2;
import base.BaseFragment;

import analytics.AnalyticsScreen;
import analytics.ApiRequestType;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.adapters.PetSelectorAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound by ButterKnife in onCreateView, so every bound field is null before that and
 * most uses below check for null first.
 */
public class InsuranceEducationFragment extends BaseFragment {

	@BindView(R.id.zip_code_container)
	LinearLayout zipCodeContainer;
	@BindView(R.id.education_nested_scroll_view)
	NestedScrollView educationNestedScrollView;
	@BindView(R.id.button_find_a_quote)
	TextView buttonFindAQuote;
	@BindView(R.id.close_education)
	LinearLayout closeEducation;
	@BindView(R.id.content_title)
	TextView contentTitle;
	@BindView(R.id.content_what_is_pet_insurance)
	TextView contentWhatIsPetInsurance;
	@BindView(R.id.content_going_to_vet)
	TextView contentFileAClaim;
	@BindView(R.id.content_saving_for_a_rainy_day)
	TextView contentReceiveTreatment;
	@BindView(R.id.content_max_coverage)
	TextView contentGetReimbursed;
	@BindView(R.id.header_image)
	ImageView headerImageView;
	@BindView(R.id.insurance_app_bar_layout)
	AppBarLayout insurance_app_bar_layout;
	@BindView(R.id.insurance_title)
	TextView insurance_title;
	@BindView(R.id.brand_logo)
	ImageView prinotecLogo;
	@BindView(R.id.pet_selector)
	RecyclerView mPetSelector;
	@BindView(R.id.pet_insurance_container)
	LinearLayout mPetInsuranceContainer;
	@BindView(R.id.disclaimer)
	CardView disclaimerCard;
	@BindView(R.id.top_zip_code_container)
	RelativeLayout mTopZipCodeContainer;
	@BindView(R.id.bottom_zip_code_container)
	RelativeLayout mBottomZipCodeContainer;
	/**
	 * Not bound by ButterKnife: it is found inside the separately inflated ZIP layout in
	 * inflateZipContainer, so it stays null until that method has run.
	 */
	TextInputEditText zipCodeEditText;
	@BindView(R.id.how_it_works_container_main)
	LinearLayout howItWorksContainerMain;
	@BindView(R.id.how_it_works_container_ab)
	LinearLayout howItWorksContainerAB;
	@BindView(R.id.ins_receive_treatment_image)
	TextView insReceiveTreatmentImage;
	@BindView(R.id.ins_file_claim_image)
	TextView insFileClaimImage;
	@BindView(R.id.ins_get_reimbursed_image)
	TextView insGetReimbursedImage;
	private PetInsuranceViewModel2 viewModel;
	/**
	 * Placeholder until onCreateView reads the disabled color resource.
	 */
	private int disabledButtonColor = -1;
	private AlertDialog alertDialog;
	private PetSelectorAdapter petSelectorAdapter;
	/**
	 * Stays null until onCreateView loads the ripple drawable; the button is switched between this
	 * drawable and disabledButtonColor.
	 */
	private Drawable enabledButtonBackground = null;
	/**
	 * Reset to DEFAULT in onCreateView and read by bindEducationContent.
	 */
	private EducationContent educationContent = EducationContent.DEFAULT;
	private HeaderStyle headerStyle = HeaderStyle.DEFAULT;
	/**
	 * Cleared in onPause and set again at the end of onResume. Because restoreSavedZip runs in
	 * onResume while this is still false, a restored ZIP does not log insurance_zip again; only
	 * later edits do.
	 */
	private boolean shouldTrackZip = true;
	/**
	 * Set in onViewCreated; navigateToQuotes skips navigation while it is still null.
	 */
	private NavController navController;

	/**
	 * Clears any earlier pricing choice before the request so the quotes screen never starts with
	 * an option picked from a previous filter. The loading dialog shown here is dismissed on
	 * success and on network failure.
	 */
	private void fetchCoverageOptions(InsuranceMarketActivity activity) {
		InsuranceMarketRepository insuranceMarketRepository = InsuranceMarketRepository.Companion.create();
		PricingQuotesFilter quotesFilter = viewModel.buildPricingQuotesFilter();
		viewModel.setSelectedPricingOption(null);

		activity.showLoadingOnUiThread();
		insuranceMarketRepository.postCoverageOptionsFilter(quotesFilter, new Callback<List<PricingOption>>() {

			@Override
			public void onResponse(@NonNull Call<List<PricingOption>> call, @NonNull Response<List<PricingOption>> response) {
				if (response.isSuccessful()) {
					List<PricingOption> pricingOptions = response.body();
					viewModel.setPricingOptions(pricingOptions);
					activity.dismissLoadingDialogs();
					// Resets the activity-wide static retry counter once a pricing request has
					// succeeded.
					InsuranceMarketActivity.retryCount = 0;
					navigateToQuotes();
				} else {
					// The analytics bundle may be null, in which case only the failure handler
					// runs and no error event is logged.
					Bundle payload = viewModel.buildAnalyticsBundle();
					if (payload != null) {
						AnalyticsTracker.logEventWithBundle("insCoverageOpt_error", payload);
					}
					activity.onPricingFailed(response, AnalyticsScreen.UNDEFINED, ApiRequestType.COVERAGE_OPTIONS_FILTER);
				}
			}

			@Override
			public void onFailure(@NonNull Call<List<PricingOption>> call, @NonNull Throwable t) {
				activity.dismissLoadingDialogs();
				// A null response tells the activity that no HTTP answer arrived at all.
				activity.onPricingFailed(null, AnalyticsScreen.UNDEFINED, ApiRequestType.COVERAGE_OPTIONS_FILTER);
			}
		});
	}

	/**
	 * Uses the fragment's root view window token, so it does nothing once the view is gone or the
	 * fragment is detached.
	 */
	private void hideKeyboard() {
		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getView();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Accepts five digits, optionally followed by a hyphen and four digits: "12345" and
	 * "12345-6789" pass, while "1234", "1234a" and "12345-678" fail. The pattern is compiled again
	 * on each call. Here it only gates prefilling the field from the user's profile.
	 */
	public static boolean isValidZipCode(String zip) {
		if (zip == null || zip.isEmpty()) return false; // Check for null or empty string
		String ZIP_CODE_PATTERN = "^[0-9]{5}(?:-[0-9]{4})?$";
		Pattern pattern = Pattern.compile(ZIP_CODE_PATTERN); // Compile the regex pattern
		Matcher matcher = pattern.matcher(zip); // Match the zip code against the pattern
		return matcher.matches(); // Return true if matches, otherwise false
	}

	/**
	 * Null-safe read of the zip-on-top flag. A missing view model, LiveData or value counts as
	 * false, so bottom placement is the default.
	 */
	private boolean isTopZipMode() {
		return viewModel != null && viewModel.getZipOnTop() != null && viewModel.getZipOnTop().getValue() != null && viewModel.getZipOnTop().getValue();
	}

	/**
	 * Top mode expands the app bar and scrolls to the top so the field is in view; bottom mode
	 * collapses the bar and scrolls to the end. The flag comes from focusAndShowKeyboard:
	 * focusZipCodeField passes true, while a tap on the field passes false, so focus is not
	 * requested again for a field that was just tapped.
	 */
	private void adjustAppBarAndScroll(boolean showKeyboard) {
		if (isTopZipMode()) {
			insurance_app_bar_layout.setExpanded(true);
			educationNestedScrollView.fullScroll(View.FOCUS_UP);
		} else { // bottom mode
			insurance_app_bar_layout.setExpanded(false);
			educationNestedScrollView.fullScroll(View.FOCUS_DOWN);
		}

		// Request focus on the zip code field
		if (showKeyboard) {
			zipCodeEditText.requestFocus();
		}
	}

	/**
	 * getTop is an offset within the container's direct parent, so the target is only the true
	 * scroll position if that parent is the scroll view's content.
	 */
	private void scrollToPetInsurance() {
		educationNestedScrollView.smoothScrollTo(0, mPetInsuranceContainer.getTop());
	}

	private void focusZipCodeField() {
		focusAndShowKeyboard(zipCodeEditText, true);
	}

	/**
	 * Navigates through the activity's ins_base_nav host rather than the navController field.
	 */
	private void onDisclaimerClicked(View v) {
		NavDirections navDirections = InsuranceEducationFragmentDirections.actionToDisclaimer();
		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity != null) {
			Navigation.findNavController(activity, R.id.ins_base_nav).navigate(navDirections);
		}
	}

	/**
	 * Animated expand and scroll, run from onResume on the next frame.
	 */
	private void expandAppBarAndScrollTop() {
		insurance_app_bar_layout.setExpanded(true, true);
		educationNestedScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * A true value under isEducationFlowKey sends the user straight on to quotes. The key is
	 * removed first so the same value is not acted on again when the observer fires later; false
	 * does nothing.
	 */
	private void handleEducationFlow(SavedStateHandle savedStateHandle, Boolean isEducationFlow) {
		if (isEducationFlow) {
			savedStateHandle.remove("isEducationFlowKey");
			navigateToQuotes();
		}
	}

	/**
	 * When more than one pet is selected, earlier selections are cleared first so only one pet stays
	 * selected. If the adapter then reports no selected animal, the button takes the disabled
	 * color and the view model is left unchanged. A pet with no usable breed data (null, no name,
	 * or id 0 or below) but with insurance breed text gets a silent breed lookup.
	 */
	private void onPetSelected(InsuranceMarketActivity activity, int position, int selectedCount, int totalCount) {
		// Example: pet 0 is selected and the user taps pet 2, so selectedCount is 2. Every
		// selected position, including 2, is deselected here, and then only 2 is selected on the
		// next line.
		if (selectedCount > 1) {
			for (int selectedPosition : petSelectorAdapter.getSelectedPositions()) {
				petSelectorAdapter.deselect(selectedPosition);
			}
		}
		petSelectorAdapter.select(position);
		Animal selectedPet = petSelectorAdapter.getSelectedAnimal();
		if (selectedPet == null) {
			if (buttonFindAQuote != null) {
				buttonFindAQuote.setBackgroundColor(disabledButtonColor);
			}
			return;
		} else {
			viewModel.setSelectedAnimal(selectedPet);
		}

		// Both the selected animal and the edited pet now refer to the same object;
		// continueToQuotes and resolveBreed read the edited pet.
		viewModel.setEditedPet(selectedPet);
		updateInsuranceTitle();
		if (buttonFindAQuote != null) {
			buttonFindAQuote.setBackground(enabledButtonBackground);
		}

		Breed petBreed = selectedPet.getBreedData();
		if (petBreed == null || petBreed.getName() == null || petBreed.getBreedId() <= 0) {
			String insuranceBreed = selectedPet.getInsuranceBreed();
			if (insuranceBreed != null && !insuranceBreed.isEmpty()) {
				// Silent mode: no loading dialog and no error dialog. On a match, the breed is
				// written to the pet and saved.
				resolveBreed(activity, selectedPet, false);
			}
		}
	}

	/**
	 * Done hides the keyboard but still returns false, so the default IME handling runs as well.
	 * Every other action also returns false.
	 */
	private boolean onZipEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideKeyboard();
			return false;
		}
		return false;
	}

	/**
	 * Gives the scroll view bottom padding equal to the ZIP container's height so content can
	 * scroll clear of it. For example, a 180 px container gives 180 px of padding. If the
	 * container has not been measured yet (height 0), a fixed 700 px is used.
	 */
	private void adjustScrollPaddingForZip() {
		int keyboardHeight = zipCodeContainer.getHeight();
		if (keyboardHeight > 0) {
			educationNestedScrollView.setPadding(0, 0, 0, keyboardHeight);
		} else {
			educationNestedScrollView.setPadding(0, 0, 0, 700);
		}
	}

	/**
	 * Passes false because the tap has already focused the field; only the keyboard and the scroll
	 * adjustment are needed.
	 */
	private void onZipFieldClicked(View view) {
		focusAndShowKeyboard(zipCodeEditText, false);
	}

	/**
	 * The fromEducation flag tells the edit-details destination that it was opened from this
	 * screen; the string argument is passed as the destination's title.
	 */
	private void onEditDetailsClicked(DialogInterface dialogInterface, int i) {
		InsuranceEducationFragmentDirections.ActionToEditDetails navDirections = InsuranceEducationFragmentDirections.actionToEditDetails("Almost There");
		navDirections.setFromEducation(true);
		AnalyticsTracker.logEventWithParam("insure_open_edit_details", "location", "education");
		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity != null) {
			Navigation.findNavController(activity, R.id.ins_base_nav).navigate(navDirections);
		}
	}

	private static void onCancelDialogClicked(DialogInterface dialogInterface, int i) {
		if (dialogInterface != null) {
			dialogInterface.dismiss();
		}
	}

	private static void onSelectPetDialogOk(DialogInterface dialogInterface, int i) {
		if (dialogInterface != null) {
			dialogInterface.dismiss();
		}
	}

	/**
	 * Each of the three step texts is hidden and cleared when its content is null or empty, and
	 * shown otherwise, so a blank step leaves no gap. The view itself has no null check, so the
	 * layout below the header image assumes these views are bound.
	 */
	private void bindEducationContent() {
		if (contentTitle != null) {
			contentTitle.setText(educationContent.getTitle());
		}
		if (contentWhatIsPetInsurance != null) {
			contentWhatIsPetInsurance.setText(educationContent.getWhatIsPetInsurance());
		}
		if (contentFileAClaim != null) {
			String value = educationContent.getFileAClaim();
			if (value != null && !value.isEmpty()) {
				contentFileAClaim.setVisibility(View.VISIBLE);
				contentFileAClaim.setText(value);
			} else {
				contentFileAClaim.setVisibility(View.GONE);
				contentFileAClaim.setText("");
			}
		}
		if (contentReceiveTreatment != null) {
			String value = educationContent.getReceiveTreatment();
			if (value != null && !value.isEmpty()) {
				contentReceiveTreatment.setVisibility(View.VISIBLE);
				contentReceiveTreatment.setText(value);
			} else {
				contentReceiveTreatment.setVisibility(View.GONE);
				contentReceiveTreatment.setText("");
			}
		}
		if (contentGetReimbursed != null) {
			String value = educationContent.getGetReimbursed();
			if (value != null && !value.isEmpty()) {
				contentGetReimbursed.setVisibility(View.VISIBLE);
				contentGetReimbursed.setText(educationContent.getGetReimbursed());
			} else {
				contentGetReimbursed.setVisibility(View.GONE);
				contentGetReimbursed.setText("");
			}
		}
		// headerStyle is only ever assigned DEFAULT in this class, so this branch runs whenever
		// the header image is bound. It swaps in the styled header and always shows the AB
		// how-it-works block instead of the main one.
		if (headerImageView != null && headerStyle != null) {
			headerImageView.setImageResource(headerStyle.getHeaderImage());
			Drawable backgroundDrawable = ResourcesCompat.getDrawable(getResources(), headerStyle.getAppBarBackground(), null);
			if (backgroundDrawable != null) {
				insurance_app_bar_layout.setBackground(backgroundDrawable); // Apply to AppBarLayout
			}

			howItWorksContainerMain.setVisibility(View.GONE);
			howItWorksContainerAB.setVisibility(View.VISIBLE);
			// Only the start (left) compound drawable is set; 0 in the other slots means no
			// drawable there.
			insReceiveTreatmentImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getReceiveTreatmentIcon(),0,0, 0);
			insFileClaimImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getFileClaimIcon(), 0,0, 0);
			insGetReimbursedImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getGetReimbursedIcon(), 0,0, 0);
		}
	}

	private void updateInsuranceTitle() {
		// Returns early when the view model is not ready, so the title keeps its previous text.
		if (viewModel == null || viewModel.getSelectedAnimalLiveData() == null) {
			return;
		}

		if (mPetInsuranceContainer != null) {
			LayoutTransition layoutTransition = mPetInsuranceContainer.getLayoutTransition();
			if (layoutTransition != null) {
				// Enabling CHANGING lets the container animate its height when the title's length
				// changes the layout.
				layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
			}
		}

		if (prinotecLogo == null) {
			return;
		}

		Boolean showGuideDetails = viewModel.getShowGuide().getValue();
		// The logo is hidden first, and the guide branch below turns it back on.
		prinotecLogo.setVisibility(View.GONE);

		Animal selectedPet = viewModel.getSelectedAnimalLiveData().getValue();
		if (showGuideDetails != null && showGuideDetails) {
			prinotecLogo.setVisibility(View.VISIBLE);
			if (insurance_title != null) {
				String insPostText = getString(R.string.pet_ins_guide_title);
				insurance_title.setText(insPostText);
			}
		} else {
			prinotecLogo.setVisibility(View.GONE);
			if (selectedPet != null) {
				String insPreText = getString(R.string.pet_ins_title);
				if (insurance_title != null) {
					// For example, a pet whose first name is Rex gets the pet_ins_title string
					// followed by " for Rex".
					insurance_title.setText(String.format("%s for %s", insPreText, selectedPet.getFirstName()));
				}
			} else {
				if (insurance_title != null) {
					String insPreText = getString(R.string.pet_ins_title);
					insurance_title.setText(insPreText);
				}
			}
		}
	}

	/**
	 * Navigation happens before the analytics calls, which read the view model afterwards. The
	 * with-caching event is logged only when the caching flag is true and the edited pet has
	 * additional data holding price estimate data; a null flag or pet logs no_caching.
	 */
	private void navigateToQuotes() {
		if (navController != null) {
			navController.navigate(R.id.navigateToQuotesFragment);
		}
		AnalyticsTracker.logEvent("insurance_enter");
		Boolean isCacheEnabled = viewModel.getCachingEnabled().getValue();
		Animal animal = viewModel.getEditedPet().getValue();

		if (isCacheEnabled != null && isCacheEnabled && animal != null && animal.getAdditionalData() != null && animal.getAdditionalData().hasInsurancePriceEstimateData()) {
			AnalyticsTracker.logEventWithParam("insurance_enter_with_caching", "", "");
		} else {
			AnalyticsTracker.logEventWithParam("insurance_enter_no_caching", "", "");
		}
	}

	/**
	 * Returns without creating an adapter when there is no user, no pets or no activity, leaving
	 * the selector empty and petSelectorAdapter null. The adapter's listener is the only caller of
	 * onPetSelected, so that method never runs without an adapter.
	 */
	private void setupPetSelector() {
		User user = viewModel.getUserLiveData().getValue();
		if (user == null) {
			return;
		}

		List<Animal> petList = user.getAnimals();
		if (petList == null || petList.size() == 0) {
			return;
		}

		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity == null) {
			return;
		}

		petSelectorAdapter = new PetSelectorAdapter(null, AnalyticsScreen.UNDEFINED);
		petSelectorAdapter.setPets(petList);
		petSelectorAdapter.setSelectionListener((position, selectedCount, totalCount) -> onPetSelected(activity, position, selectedCount, totalCount));
		mPetSelector.setAdapter(petSelectorAdapter);

		// An existing selected animal takes priority and is scrolled into view when found (-1
		// means not in the list). Otherwise the edited pet is reselected without scrolling.
		if (viewModel.getSelectedAnimalLiveData().getValue() != null) {
			int pos = petSelectorAdapter.selectAnimalById(viewModel.getSelectedAnimalLiveData().getValue().getAnimalId());
			if (pos > -1) {
				mPetSelector.scrollToPosition(pos);
			}
		} else {
			Animal insSelectedAnimal = viewModel.getEditedPet().getValue();
			if (insSelectedAnimal != null) {
				petSelectorAdapter.selectAnimalById(insSelectedAnimal.getAnimalId());
			}
		}

		// With exactly one pet, that pet is selected regardless of the view model state.
		if (petList.size() == 1) {
			petSelectorAdapter.selectAnimalById(petList.get(0).getAnimalId());
		}
	}

	/**
	 * restoreSavedZip runs before the watcher is attached, so restoring does not fire it. The
	 * profile ZIP set at the end fires it, and it also overrides the restored value. For example,
	 * with a saved "9021" and a profile "10001", the field ends as "10001", the button is enabled,
	 * and insurance_zip is logged while tracking is on.
	 */
	private void setupZipCodeInput() {
		restoreSavedZip();

		if (zipCodeEditText == null) {
			return;
		}

		zipCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String enteredZipCode = s.toString();
				// Any change that leaves at least five characters enables the button and logs
				// again, so typing "123456" logs at five and at six characters.
				if (enteredZipCode.length() < 5) {
					buttonFindAQuote.setBackgroundColor(disabledButtonColor);
				} else {
					buttonFindAQuote.setBackground(enabledButtonBackground);
					if (shouldTrackZip) {
						AnalyticsTracker.logEventWithParam("insurance_zip", "zip", enteredZipCode);
					}
				}
			}
		});

		zipCodeEditText.setOnEditorActionListener((v, actionId, event) -> onZipEditorAction(v, actionId, event));

		// Posted so the container has been measured before its height is read.
		if (zipCodeContainer != null & educationNestedScrollView != null) {
			zipCodeContainer.post(() -> {
				adjustScrollPaddingForZip();
			});
		}

		User user = viewModel.getUserLiveData().getValue();
		if (user != null && isValidZipCode(user.getZipCode())) {
			zipCodeEditText.setText(user.getZipCode());
		}
	}

	/**
	 * Inflated against container for layout params only (attach false) and then added to the top
	 * or bottom holder. It reads isTopZipMode, so it needs the view model from onCreate and the
	 * holders bound by ButterKnife before it runs.
	 */
	private void inflateZipContainer(LayoutInflater inflater, ViewGroup container) {
		View layoutInsZipContainer = inflater.inflate(R.layout.layout_ins_zip_container, container, false);
		if (isTopZipMode()) {
			if (mTopZipCodeContainer != null) {
				mTopZipCodeContainer.addView(layoutInsZipContainer);
			}
			if (getActivity() != null && mTopZipCodeContainer != null) {
				mTopZipCodeContainer.setPadding(0, 0, 0, 0);
			}
		} else {
			if (getActivity() != null && mTopZipCodeContainer != null && mBottomZipCodeContainer != null) {
				// Converts dp to pixels as densityDpi / 160: on a 480 dpi screen, 45 dp becomes
				// 135 px and, below, 30 dp becomes 90 px.
				int topPadding = (int) (45 * (getActivity().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)); // 45dp scaled
				mTopZipCodeContainer.setPadding(0, 0, 0, topPadding); // Scale manually
				int bottomPadding = (int) (30 * (getActivity().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)); // 30dp scaled
				mBottomZipCodeContainer.setPadding(0, bottomPadding, 0, 0); // Scale manually
				mBottomZipCodeContainer.addView(layoutInsZipContainer);
			}
		}
		// The field is taken from the inflated layout even in bottom mode when a null holder meant
		// the layout was never attached.
		zipCodeEditText = layoutInsZipContainer.findViewById(R.id.zip_code_edit_text);
		zipCodeEditText.setOnClickListener(this::onZipFieldClicked);
	}

	/**
	 * A new dialog is built on every call, replacing the stored reference, and every call logs
	 * need_additional_details. OK opens Edit details and Cancel dismisses. A call after the user
	 * has left the screen (a breed search answering late) does nothing.
	 */
	private void showAdditionalDetailsDialog() {
		if (!isAdded()) return;
		// Dismissing before replacing keeps at most one dialog on screen, since both dialogs share
		// this field.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		AnalyticsTracker.logEventWithParam("need_additional_details", "", "");
		alertDialog = new AlertDialog.Builder(requireActivity())
				.setMessage("Looks like we need a little more information about you or your pet")
				.setPositiveButton("OK", (dialogInterface, i) -> onEditDetailsClicked(dialogInterface, i))
				.setNegativeButton("Cancel", (dialogInterface, i) -> onCancelDialogClicked(dialogInterface, i))
				.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Shares alertDialog with showAdditionalDetailsDialog, so opening one closes the other. Unlike
	 * that method, it does not check isAdded.
	 */
	private void showSelectPetDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		alertDialog = new AlertDialog.Builder(requireActivity())
				.setMessage("Please select a pet before proceeding")
				.setPositiveButton("OK", (dialogInterface, i) -> onSelectPetDialogOk(dialogInterface, i))
				.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Looks up the pet's insurance breed text. Modal mode (from continueToQuotes) shows loading,
	 * requires an exact case-insensitive name match for the pet's species, and on success stores
	 * the ZIP and fetches coverage; a miss shows the details dialog. Silent mode (from
	 * onPetSelected) takes the view model's best match, writes it to the pet and saves it, and
	 * never fetches coverage.
	 */
	private void resolveBreed(InsuranceMarketActivity activity, Animal selectedPet, boolean showModal) {
		if (showModal) {
			activity.showLoadingOnUiThread();
		}

		String animalBreedName = selectedPet.getInsuranceBreed();
		InsuranceMarketRepository insuranceMarketRepository = InsuranceMarketRepository.Companion.create();
		SearchBreed searchBreed = new SearchBreed();
		searchBreed.setSearchTerm(animalBreedName);
		insuranceMarketRepository.searchBreedsBySpecies(searchBreed, new Callback<List<Breed>>() {

			@Override
			public void onResponse(@NonNull Call<List<Breed>> call, @NonNull Response<List<Breed>> response) {
				List<Breed> breeds = response.body();
				// In silent mode an empty or failed answer is simply ignored, since no loading
				// dialog was shown.
				if (!response.isSuccessful() || breeds == null || breeds.size() <= 0) {
					if (showModal) {
						hideKeyboard();
						activity.dismissLoadingDialogs();
						showAdditionalDetailsDialog();
					}
					return;
				}

				activity.dismissLoadingDialogs();
				// Species and the breed update apply to the edited pet at answer time, not to the
				// selectedPet argument. If the user switched pets during the request, the breed
				// found for the old pet's text is applied to the new one.
				Animal selected = viewModel.getEditedPet().getValue();
				if (selected == null) {
					return;
				}
				int speciesId = PetDetails.Companion.getSpeciesId(selected.getSpecies());
				Breed bestBreedMatch = null;
				if (showModal) {
					for (Breed breed : breeds) {
						if (breed != null) {
							if (breed.getSpecies() == speciesId && breed.getName().equalsIgnoreCase(animalBreedName.toLowerCase())) {
								bestBreedMatch = breed;
								break;
							}
						}
					}
				} else {
					bestBreedMatch = PetInsuranceViewModel2.findBestBreedMatch(breeds, speciesId);
				}

				if (showModal) {
					// In modal mode the match is only checked; it is not written to the pet.
					if (bestBreedMatch == null || bestBreedMatch.getSpecies() != speciesId) {
						hideKeyboard();
						activity.dismissLoadingDialogs();
						showAdditionalDetailsDialog();
						return;
					}
				} else {
					if (bestBreedMatch != null) {
						selected.setBreedData(bestBreedMatch);
						viewModel.setEditedPet(selected);
						viewModel.setSelectedAnimal(selected);
						// Persists the breed name through the activity; the result of that call is
						// not used here.
						activity.updatePetBreed(selected.getAnimalId(), bestBreedMatch.getName(), new Callback<Animal>() {

							@Override
							public void onResponse(@NonNull Call<Animal> call, @NonNull Response<Animal> response) {
								// Nothing to do here
								new StringBuilder().append("onResponse: ").append(response.isSuccessful());
							}

							@Override
							public void onFailure(@NonNull Call<Animal> call, @NonNull Throwable t) {
								new StringBuilder().append("onFailure: ").append(t.getMessage());
							}

						});
					}
				}

				AppCompatEditText zipCodeEditText = InsuranceEducationFragment.this.zipCodeEditText;
				Editable editable = (zipCodeEditText != null) ? zipCodeEditText.getText() : null;
				if (editable != null) {
					String zipCode = editable.toString();
					View view = getView();
					// Only an exactly five-character ZIP is stored, and only while the view still
					// exists. Silent mode stores it too but stops there.
					if (zipCode.length() == 5 && view != null) {
						viewModel.setZipCode(zipCode);
						if (showModal) {
							AnalyticsTracker.logEventWithParam("no_need_additional_details", "", "");
							fetchCoverageOptions(activity);
						}
					}
				}
			}

			@Override
			public void onFailure(@NonNull Call<List<Breed>> call, @NonNull Throwable t) {
				// Runs in both modes, so even a silent lookup reports a network failure through
				// the activity.
				activity.dismissLoadingDialogs();
				activity.onPricingFailed(null, AnalyticsScreen.UNDEFINED, ApiRequestType.SEARCH_BREEDS_BY_SPECIES);
			}
		});
	}

	/**
	 * Does nothing when no ZIP was saved, leaving the field and button as they are. Otherwise the
	 * button state follows the length: "9021" shows the disabled color, "90210" the enabled
	 * background.
	 */
	private void restoreSavedZip() {
		String lastEnteredZip = viewModel.getZipCodeLiveData().getValue();

		if (lastEnteredZip != null && !lastEnteredZip.isEmpty()) {
			if (zipCodeEditText != null) {
				zipCodeEditText.setText(lastEnteredZip);
				if (buttonFindAQuote != null) {
					if (lastEnteredZip.length() < 5) {
						buttonFindAQuote.setBackgroundColor(disabledButtonColor);
					} else {
						buttonFindAQuote.setBackground(enabledButtonBackground);
					}
				}
			}
		}
	}

	/**
	 * Finishes the whole host activity rather than popping this destination; the close button and
	 * back both use it.
	 */
	private void closeActivity() {
		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	private void continueToQuotes() {
		InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
		if (activity == null) {
			return;
		}

		boolean isZipCodeValid = viewModel.isZipCodeValid();
		boolean isEmailValid = viewModel.isEmailValid();
		Animal selectedPet = viewModel.getEditedPet().getValue();
		hideKeyboard();
		// Any failed check opens the details dialog, whose OK leads to the edit-details screen.
		if (!isZipCodeValid || !isEmailValid || selectedPet == null) {
			showAdditionalDetailsDialog();
			return;
		}

		Breed petBreed = selectedPet.getBreedData();
		// Only a missing or empty breed name triggers the lookup here, whereas onPetSelected also
		// treats a breed id of 0 or below as missing. A pet with a name but id 0 goes straight to
		// fetching coverage.
		if (petBreed == null || petBreed.getName() == null || petBreed.getName().isEmpty()) {
			// The modal lookup continues to fetchCoverageOptions by itself on success, so this
			// method stops here.
			resolveBreed(activity, selectedPet, true);
			return;
		}

		AnalyticsTracker.logEventWithParam("no_need_additional_details", "", "");
		fetchCoverageOptions(activity);
	}

	@OnClick(R.id.button_find_a_quote)
	public void onButtonFindAQuoteClicked() {
		// Records which ZIP placement the user saw when pressing the button.
		AnalyticsTracker.logEvent(isTopZipMode() ? "zipcode_top" : "zipcode_bottom");

		// Without a selected pet, the view scrolls to the pet list on the next frame and a prompt
		// is shown.
		if (viewModel.getSelectedAnimalLiveData().getValue() == null) {
			if (educationNestedScrollView != null && mPetSelector != null) {
				educationNestedScrollView.post(() -> {
					scrollToPetInsurance();
				});
			}

			showSelectPetDialog();
			return;
		}

		AppCompatEditText zipCodeEditText = this.zipCodeEditText;
		if (zipCodeEditText == null) {
			return;
		}
		Editable editable = zipCodeEditText.getText();
		if (editable != null) {
			String zipCode = editable.toString();
			// Exactly five characters are required: "90210" continues, while "9021" or
			// "90210-1234" only refocuses the field on the next frame.
			if (zipCode.length() == 5) {
				viewModel.setZipCode(zipCode);
				continueToQuotes();
			} else {
				if (educationNestedScrollView != null && insurance_app_bar_layout != null && zipCodeEditText != null) {
					educationNestedScrollView.post(() -> {
						focusZipCodeField();
					});
				}
			}
		}
	}

	@OnClick(R.id.close_education)
	public void onCloseEducationClicked() {
		closeActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered with the fragment as owner, so it is active only while this fragment is at
		// least started, and back then closes the activity.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				closeActivity();
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

		// Scoped to the activity, so other fragments in the same activity get the same view model
		// instance and its state.
		viewModel = new ViewModelProvider(requireActivity()).get(PetInsuranceViewModel2.class);
		shouldTrackZip = true;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_education, container, false);
		// Button colors are read before binding so the ZIP watcher and restore logic have both
		// states available.
		disabledButtonColor = getResources().getColor(R.color.main_disabled);
		enabledButtonBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_main, null);
		educationContent = EducationContent.DEFAULT;
		headerStyle = HeaderStyle.DEFAULT;

		ButterKnife.bind(this, view);

		// Must come after ButterKnife.bind, because it adds the ZIP layout into bound holders;
		// setupPetSelector likewise needs mPetSelector bound.
		inflateZipContainer(inflater, container);

		disclaimerCard.setOnClickListener(v -> {
			onDisclaimerClicked(v);
		});

		setupPetSelector();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		shouldTrackZip = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the ZIP while shouldTrackZip is still false from onPause, so the restored value
		// is not logged again.
		restoreSavedZip();
		if (educationNestedScrollView != null && insurance_app_bar_layout != null && zipCodeEditText != null) {
			educationNestedScrollView.post(() -> {
				expandAppBarAndScrollTop();
			});
		}

		shouldTrackZip = true;
		AnalyticsTracker.logScreenView(getActivity(), "Insurance Guide", InsuranceEducationFragment.class.getSimpleName());
		// Logs insurance_open with the origin value only when an origin is set and its value is
		// not empty.
		if (viewModel.getOrigin().getValue() != null && !viewModel.getOrigin().getValue().getValue().isEmpty()) {
			AnalyticsTracker.logEventWithParam("insurance_open", "origin", viewModel.getOrigin().getValue().getValue());
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Turns on the up arrow in the host's support action bar when one exists.
		PrinoTecActivity activity = (PrinoTecActivity) getActivity();
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
		}

		bindEducationContent();
		// Runs after onCreateView, so zipCodeEditText already exists when the ZIP setup reads it.
		setupZipCodeInput();

		navController = NavHostFragment.findNavController(this);
		NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();
		if (navBackStackEntry != null) {
			SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();
			// Bound to the view lifecycle, so a value set under isEducationFlowKey on this back
			// stack entry is handled each time the view is recreated until handleEducationFlow
			// removes it.
			savedStateHandle.<Boolean>getLiveData("isEducationFlowKey").observe(getViewLifecycleOwner(), isEducationFlow -> {
				handleEducationFlow(savedStateHandle, isEducationFlow);
			});
		}
	}

	public void focusAndShowKeyboard(final View view, boolean shouldScrollToTop) {
		// The keyboard is requested only when focus was actually taken.
		if (view.requestFocus()) {
			Context context = getActivity();
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}

		// The Handler uses the calling thread's Looper, and the scroll adjustment runs 200 ms
		// later whether or not focus was taken.
		new Handler().postDelayed(() -> {
			adjustAppBarAndScroll(shouldScrollToTop);
		}, 200);
	}
}
