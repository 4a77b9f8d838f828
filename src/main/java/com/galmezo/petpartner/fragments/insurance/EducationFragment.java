/*
 * Shows the pet insurance education screen and starts the quote flow once the user enters a
 * five-character zip code. onCreateView turns the view model's content-variant and how-it-works
 * strings into enum choices. onViewCreated then uses them to fill the text and header. Tapping the
 * quote button, or pressing Done in the zip field, chains two repository calls: a breed search
 * that must return a breed matching the animal's breed name and species, then a coverage-options
 * request whose results go into the activity-scoped view model before navigating to the quotes
 * screen. When pet or profile data is missing, or no breed matches, a dialog offers the
 * edit-details screen with the education-flow flag set. A callback registered in onViewCreated
 * passes the "isEducationFlowKey" value to onEducationFlowFlagChanged.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.data.models.requests.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.requests.insurancemarket.SearchBreed;
import com.galmezo.petpartner.data.models.requests.insurancemarket.quote.PetDetails;
import com.galmezo.petpartner.data.models.response.Breed;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.fragments.GalmezoFragment;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EducationFragment extends GalmezoFragment {

    /**
     * Every BindView field stays null until ButterKnife.bind runs in onCreateView, and the
     * generated binding's unbind sets each back to null, so only lifecycle code after onCreateView
     * may touch them.
     */
    @BindView(R.id.insurance_app_bar_layout)
    AppBarLayout insurance_app_bar_layout;
    @BindView(R.id.education_nested_scroll_view)
    NestedScrollView educationNestedScrollView;
    @BindView(R.id.zip_code_text_input_layout)
    TextInputLayout zipCodeTextInputLayout;
    @BindView(R.id.zip_code_edit_text)
    TextInputEditText zipCodeEditText;
    @BindView(R.id.zip_code_container)
    LinearLayout zipCodeContainer;
    @BindView(R.id.close_education)
    LinearLayout closeEducation;

    @BindView(R.id.content_what_is_pet_insurance)
    TextView contentWhatIsPetInsurance;
    @BindView(R.id.content_receive_treatment)
    TextView contentReceiveTreatment;
    @BindView(R.id.content_get_reimbursed)
    TextView contentGetReimbursed;
    @BindView(R.id.content_file_a_claim)
    TextView contentFileAClaim;
    @BindView(R.id.button_find_a_quote)
    TextView buttonFindAQuote;
    @BindView(R.id.insurance_title)
    TextView insurance_title;
    @BindView(R.id.content_title)
    TextView contentTitle;
    @BindView(R.id.disclaimer_button)
    CardView disclaimerCard;
    @BindView(R.id.expandedImage)
    ImageView headerImageView;

    @BindView(R.id.how_it_works_container_main)
    LinearLayout howItWorksContainerMain;
    @BindView(R.id.how_it_works_container_ab)
    LinearLayout howItWorksContainerAB;
    @BindView(R.id.ins_ab_receive_treatment)
    TextView insReceiveTreatmentImage;
    @BindView(R.id.ins_ab_file_a_claim)
    TextView insFileClaimImage;
    @BindView(R.id.ins_ab_get_reimbursed)
    TextView insGetReimbursedImage;

    /**
     * -1 is only a starting value; onCreateView replaces it with the disabled colour before the
     * text watcher or restoreSavedZipCode can use it.
     */
    private int disabledButtonColor         = -1;
    /**
     * Loaded in onCreateView and set as the button background whenever the zip has five or more
     * characters.
     */
    private Drawable enabledButtonBackground= null;
    private NavController navController;
    private InsuranceMarketViewModel insuranceViewModel;
    /**
     * Defaults kept when the view model's strings are null; onCreateView may replace both before
     * bindContent reads them in onViewCreated.
     */
    private InsuranceVariant variant        = InsuranceVariant.A;
    private HowItWorksType howItWorksType   = HowItWorksType.A;
    /**
     * Created on the first call to showInfoDialog and reused on every later call.
     */
    private AlertDialog infoDialog;
    /**
     * Set false in onPause and true again only at the end of onResume, so the setText that
     * restoreSavedZipCode does earlier in that onResume fires the text watcher without logging the
     * zip a second time.
     */
    private boolean isTrackingEnabled       = true;

    /**
     * Both the close button and the back press come here, so leaving this screen ends the whole
     * activity rather than popping a fragment.
     */
    private void finishActivity() {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Validates that the view model holds an animal and a user profile, then searches breeds by
     * the animal's insurance breed name. On a match it stores the breed, saves the zip and calls
     * fetchCoverageOptions. Every failure path ends in showInfoDialog or activity.onError.
     * insuranceViewModel must already be set, which onCreate does.
     */
    private void lookUpBreedAndQuote() {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity == null) {
            return;
        }

        boolean hasAnimal = insuranceViewModel.hasAnimal();
        boolean hasUserProfile = insuranceViewModel.hasUserProfile();
        final Animal animal = insuranceViewModel.animal.f();

        // Any missing piece skips the network entirely and goes straight to the dialog that leads
        // to edit details.
        if ( ! hasAnimal || ! hasUserProfile || animal == null) {
            hideKeyboard();
            showInfoDialog();
            return;
        }

        String breedName = animal.getInsuranceBreed();

        InsuranceMarketRepository repository = InsuranceMarketRepository.getInstance();
        SearchBreed breedRequest = new SearchBreed();
        breedRequest.setSearchTerm(breedName);
        hideKeyboard();
        activity.showProgress();
        // The callback runs after this method returns, so it uses the local activity captured here
        // and dismisses dialogs on that instance.
        repository.searchBreeds(breedRequest, new Callback<List<Breed>>() {
            @Override
            public void onResponse(Call<List<Breed>> call, Response<List<Breed>> response) {
                List<Breed> breedResults = response.a();

                // Fails when response.e() is false, when the list is null, or when it is empty;
                // each case dismisses the progress and shows the info dialog.
                if (!(response.e() && breedResults != null && breedResults.size() > 0)) {
                    hideKeyboard();
                    activity.dismissDialogs();
                    showInfoDialog();
                    return;
                }


                activity.dismissDialogs();
                // The animal is read from the view model again here, but breedName still comes
                // from the animal read before the request.
                Animal newAnimal = insuranceViewModel.animal.f();
                Breed matchingBreed = null;
                int speciesId = PetDetails.getSpeciesId(newAnimal.species);

                // Takes the first non-null breed whose species id equals the animal's and whose
                // name equals breedName after lower-casing both. For example, with breedName
                // "Beagle" and results "Beagle Mix" then "BEAGLE", both of the right species,
                // "Beagle Mix" is skipped and "BEAGLE" is chosen.
                for (Breed breed_ : breedResults) {
                    if ((breed_ != null)
                            && (breed_.getSpecies() == speciesId)
                            && (breed_.getName().toLowerCase().equals(breedName.toLowerCase()))) {
                        matchingBreed = breed_;
                        break;
                    }
                }

                if (matchingBreed == null || matchingBreed.getSpecies() != speciesId) {
                    hideKeyboard();
                    activity.dismissDialogs();
                    showInfoDialog();
                    return;
                }

                // The matched breed is written onto the animal and pushed back to the view model
                // before the zip is checked, so it stays stored even if the code below stops
                // early.
                newAnimal.breedData = matchingBreed;
                insuranceViewModel.setAnimal(newAnimal);
                // The zip is read from the field again when the response arrives. If the field no
                // longer holds exactly five characters, the method stops with the progress already
                // dismissed and no quote request.
                Editable editableZip = zipCodeEditText.getText();
                if (editableZip == null) {
                    return;
                }
                String zipCode = editableZip.toString();
                View view = getView();
                if (view == null) {
                    return;
                } else if (zipCode.length() != 5) {
                    return;
                }

                insuranceViewModel.setZipCode(zipCode);
                fetchCoverageOptions(activity);
            }

            @Override
            public void onFailure(Call<List<Breed>> call, Throwable t) {
                activity.dismissDialogs();
                activity.onError("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Clears any previously selected quote, shows progress and posts the view model's pricing
     * filter. On success it stores the returned options and navigates to quotes.
     */
    private void fetchCoverageOptions(final InsuranceMarketActivity activity) {
        InsuranceMarketRepository repository = InsuranceMarketRepository.getInstance();
        PricingQuotesFilter pricingFilter = insuranceViewModel.getPricingQuotesFilter();
        insuranceViewModel.setSelectedQuote(null);
        activity.showProgress();

        repository.postCoverageOptionsFilter(pricingFilter, new Callback<List<PricingOption>>() {
            @Override
            public void onResponse(Call<List<PricingOption>> call, Response<List<PricingOption>> response) {
                // The success branch resets the static quoteListPosition to 0 before navigating,
                // so the quotes screen reads a fresh position.
                if (response.e()) {
                    List<PricingOption> quotes = response.a();

                    insuranceViewModel.setPricingOptions(quotes);
                    activity.dismissDialogs();
                    InsuranceMarketActivity.quoteListPosition = 0;
                    navigateToQuotes();
                } else {
                    // This branch does not dismiss dialogs itself. It logs the filter analytics
                    // when a bundle exists, then leaves the response to
                    // activity.handlePricingResponse.
                    Bundle pricingFilterAnalytics = insuranceViewModel.getPricingFilterAnalytics();

                    if (pricingFilterAnalytics != null) {
                        AnalyticsTracker.logEventBundle("insCoverageOpt_error", pricingFilterAnalytics);
                    }
                    activity.handlePricingResponse(response);
                }
            }

            @Override
            public void onFailure(Call<List<PricingOption>> call, Throwable t) {
                activity.dismissDialogs();
                activity.onError("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Each missing piece (activity, input service or root view) ends the method quietly. The
     * keyboard is hidden using the fragment root view's window token.
     */
    private void hideKeyboard() {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Scrolls the content down, collapses the app bar and focuses the zip field, so the field is
     * reachable on small screens.
     */
    private void focusZipCodeField() {
        educationNestedScrollView.t(NestedScrollView.FOCUS_DOWN);
        insurance_app_bar_layout.setExpanded(false);
        zipCodeEditText.requestFocus();
    }

    /**
     * Navigates through the activity's ins_base_nav host rather than the fragment's navController
     * field, so it works even before onViewCreated has set that field.
     */
    private void openDisclaimer(View view) {
        NavDirections nav = InsuranceNavDirections.actionToDisclaimer();
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity == null) {
            return;
        }
        androidx.navigation.Navigation.findNavController(activity, R.id.ins_base_nav).navigate(nav);
    }

    /**
     * Used by onResume when no zip is saved: it opens the app bar again and puts the scroll view
     * back at its top-left position.
     */
    private void expandHeader() {
        insurance_app_bar_layout.setExpanded(true, true);
        educationNestedScrollView.N(0, 0);
    }

    /**
     * Used by onResume when a saved zip was restored: it collapses the app bar and scrolls down to
     * the zip field.
     */
    private void collapseHeader() {
        insurance_app_bar_layout.setExpanded(false, true);
        educationNestedScrollView.t(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Called with each value delivered for "isEducationFlowKey". Only true acts: the key is passed
     * to savedStateHandle.d and the user is sent to quotes.
     */
    private void onEducationFlowFlagChanged(SavedStateHandle savedStateHandle, Boolean isEducationFlow) {
        if (isEducationFlow) {
            savedStateHandle.d("isEducationFlowKey");
            navigateToQuotes();
        }
    }

    /**
     * OK in the info dialog leads here. It opens edit details titled "Almost There" with the
     * education-flow flag on, after logging the event, and only if the fragment is still attached.
     */
    private void onEditDetailsConfirmed(DialogInterface dialog, int which) {
        InsuranceNavDirections.Builder nav = InsuranceNavDirections.actionToEditDetails("Almost There");
        nav.setEducationFlow(true);
        AnalyticsTracker.logEvent("insure_open_edit_details", "location", "education");
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (activity == null) {
            return;
        }
        androidx.navigation.Navigation.findNavController(activity, R.id.ins_base_nav).navigate(nav);
    }

    /**
     * Done on the keyboard acts like the quote button and returns true to consume the action. Any
     * other action returns false, so the default editor handling still runs.
     */
    private boolean onZipEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onButtonFindAQuoteClicked();
            return true;
        }
        return false;
    }

    /**
     * Sets the scroll view's bottom padding to the zip container's height, so the last content can
     * scroll clear of it. For example, a 180 px container gives 180 px of padding. A height of 0
     * falls back to 700 px.
     */
    private void updateScrollPadding() {
        int zipHeight = zipCodeContainer.getHeight();
        if (zipHeight > 0) {
            educationNestedScrollView.setPadding(0, 0, 0, zipHeight);
        } else {
            educationNestedScrollView.setPadding(0, 0, 0, 700);
        }
    }

    /**
     * Bind the variant's content to the TextViews and set up the header for the how-it-works type.
     */
    private void bindContent() {
        if (contentTitle != null) {
            contentTitle.setText(variant.getTitle());
        }
        if (contentWhatIsPetInsurance != null) {
            contentWhatIsPetInsurance.setText(variant.getWhatIsPetInsurance());
        }
        if (contentFileAClaim != null) {
            String content = variant.getFileAClaim();
            // A null or empty string hides the view and clears its text, so a variant without this
            // section leaves no blank gap.
            if ((content != null) && ( ! content.isEmpty())) {
                contentFileAClaim.setVisibility(View.VISIBLE);
                contentFileAClaim.setText(content);
            } else {
                contentFileAClaim.setVisibility(View.GONE);
                contentFileAClaim.setText("");
            }
        }
        if (contentReceiveTreatment != null) {
            String content = variant.getReceiveTreatment();
            if ((content != null) && ( ! content.isEmpty())) {
                contentReceiveTreatment.setVisibility(View.VISIBLE);
                contentReceiveTreatment.setText(content);
            } else {
                contentReceiveTreatment.setVisibility(View.GONE);
                contentReceiveTreatment.setText("");
            }
        }
        if (contentGetReimbursed != null) {
            String content = variant.getReceiveTreatment();
            if ((content != null) && ( ! content.isEmpty())) {
                contentGetReimbursed.setVisibility(View.VISIBLE);
                contentGetReimbursed.setText(variant.getReimbursed());
            } else {
                contentGetReimbursed.setVisibility(View.GONE);
                contentGetReimbursed.setText("");
            }
        }

        // Update the header
        if ((headerImageView != null) && (howItWorksType != null)) {
            headerImageView.setImageResource(howItWorksType.getHeaderImage());

            // A null drawable leaves the app bar's current background unchanged.
            Drawable background = androidx.core.content.res.ResourcesCompat.a(getResources(),
                    howItWorksType.getHeaderBackground(), null);
            if (background != null) {
                insurance_app_bar_layout.setBackground(background);
            }
            // Type A shows the main how-it-works container. B and C hide it and show the alternate
            // container, put each type's icon at the start of the three step labels and let the
            // header image adjust its bounds.
            if (howItWorksType != HowItWorksType.A) {
                howItWorksContainerMain.setVisibility(View.GONE);
                howItWorksContainerAB.setVisibility(View.VISIBLE);
                insReceiveTreatmentImage.setCompoundDrawablesWithIntrinsicBounds(
                        howItWorksType.getReceiveTreatmentIcon(), 0, 0, 0);
                insFileClaimImage.setCompoundDrawablesWithIntrinsicBounds(
                        howItWorksType.getFileClaimIcon(), 0, 0, 0);
                insGetReimbursedImage.setCompoundDrawablesWithIntrinsicBounds(
                        howItWorksType.getReimbursedIcon(), 0, 0, 0);
                headerImageView.setAdjustViewBounds(true);
            } else {
                howItWorksContainerMain.setVisibility(View.VISIBLE);
                howItWorksContainerAB.setVisibility(View.GONE);
                headerImageView.setAdjustViewBounds(false);
            }
        }
    }

    /**
     * The dialog is built once and reused. The isShowing check stops the several failure paths
     * from stacking copies of it. A call after the user has left the screen (a breed search
     * answering late) does nothing.
     */
    private void showInfoDialog() {
        if (!isAdded()) return;
        if (infoDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                    .j("Looks like we need a little more information about you or your pet")
                    .p("OK", (dialog, which) -> onEditDetailsConfirmed(dialog, which))
                    .k("Cancel", (dialog, which) -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    });
            infoDialog = builder.a();
        }
        if ( ! infoDialog.isShowing()) {
            infoDialog.show();
        }
    }

    /**
     * Navigation needs navController, which is set in onViewCreated. The analytics event still
     * fires on every call when the content variant string is non-empty, even if navigation was
     * skipped.
     */
    private void navigateToQuotes() {
        if (navController != null) {
            navController.l(R.id.navigateToQuotesFragment);
        }
        String variant = insuranceViewModel.contentVariant.f();
        if ((variant != null) && ( ! variant.isEmpty())) {
            AnalyticsTracker.logEvent("insurance_enter", "variant", variant);
        }
    }

    /**
     * Titles the screen with the pet insurance string and the animal's first name joined by one
     * space, restores a saved zip and wires the zip field's listeners.
     */
    private void initViews() {
        Animal animal = insuranceViewModel.animal.f();

        if (animal != null) {
            String title = getString(R.string.pet_ins_title);
            insurance_title.setText(String.format("%s %s", title, animal.firstName));
        }

        // This runs before the text watcher below is attached, so this restore never triggers the
        // watcher's logging.
        restoreSavedZipCode();

        // Fewer than five characters gives the disabled colour; five or more gives the enabled
        // background and, while tracking is on, logs the zip. For example, "1234" is disabled and
        // "12345" is enabled.
        zipCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String zip = s.toString();
                if (zip.length() < 5) {
                    buttonFindAQuote.setBackgroundColor(disabledButtonColor);
                } else {
                    buttonFindAQuote.setBackground(enabledButtonBackground);
                    if (isTrackingEnabled) {
                        AnalyticsTracker.logEvent("insurance_zip", "zip", zip);
                    }
                }
            }
        });
        zipCodeEditText.setOnEditorActionListener(
                (v, actionId, event) -> onZipEditorAction(v, actionId, event));
        // Posting defers the padding update until after layout, when the container's height has
        // been measured.
        if ((zipCodeContainer != null) & (educationNestedScrollView != null)) {
            // Once the layout has run wait for the zip code container's height to update the
            // nested scroll view padding
            zipCodeContainer.post(() -> updateScrollPadding());
        }
    }

    /**
     * Returns true only when a non-empty saved zip was put into the field. It styles the button
     * with the same five-character threshold as the watcher, because the watcher may not be
     * attached yet.
     */
    private boolean restoreSavedZipCode() {
        String savedZipCode = insuranceViewModel.zipCode.f();
        if ((savedZipCode != null) && ( ! savedZipCode.isEmpty())) {
            zipCodeEditText.setText(savedZipCode);
            if (savedZipCode.length() < 5) {
                buttonFindAQuote.setBackgroundColor(disabledButtonColor);
            } else {
                buttonFindAQuote.setBackground(enabledButtonBackground);
            }
            return true;
        }
        return false;
    }

    /**
     * Only a zip of exactly five characters starts the lookup; for example, "123" or "123456" does
     * not. Whether or not a lookup starts, the zip field is then scrolled into view and focused if
     * the views are bound.
     */
    @OnClick(R.id.button_find_a_quote)
    public void onButtonFindAQuoteClicked() {
        Editable editableZip = zipCodeEditText.getText();
        if (editableZip != null) {
            String zipCode = editableZip.toString();
            if (zipCode.length() == 5) {
                insuranceViewModel.setZipCode(zipCode);
                lookUpBreedAndQuote();
            }
        }

        if ((educationNestedScrollView == null) || (insurance_app_bar_layout == null)
                || (zipCodeEditText == null)) {
            return;
        }

        // Posted so the scroll, collapse and focus run after the current layout work rather than
        // in the middle of it.
        educationNestedScrollView.post(() -> focusZipCodeField());
    }

    @OnClick(R.id.close_education)
    public void onCloseEducationClicked() {
        finishActivity();
    }

    /**
     * Back press is taken over for the fragment's lifetime and finishes the activity. The view
     * model comes from the activity's provider, so every fragment that uses the same activity's
     * provider shares it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishActivity();
            }
        });
        insuranceViewModel = new ViewModelProvider(requireActivity()).get(InsuranceMarketViewModel.class);
        isTrackingEnabled = true;
        AnalyticsTracker.logEvent("enter_insurance", "", "");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Resources are resolved before binding because the text watcher and restoreSavedZipCode
        // read these values.
        View view = inflater.inflate(R.layout.fragment_education, container, false);

        disabledButtonColor = getResources().getColor(R.color.main_disabled);
        enabledButtonBackground = androidx.core.content.res.ResourcesCompat.a(getResources(),
                R.drawable.ripple_main, null);

        // Maps the content variant in two steps: string to int, then int to enum. For example, "1"
        // becomes 1 and then B, while "5" becomes -1 and leaves the current variant unchanged.
        String variant_ = insuranceViewModel.contentVariant.f();
        if (variant_ != null) {
            int variantInteger = -1;
            switch (variant_) {
                case "0":
                    variantInteger = 0;
                    break;
                case "1":
                    variantInteger = 1;
                    break;
                case "2":
                    variantInteger = 2;
                    break;
                default:
                    break;
            }
            switch (variantInteger) {
                case 0:
                    variant = InsuranceVariant.A;
                    break;
                case 1:
                    variant = InsuranceVariant.B;
                    break;
                case 2:
                    variant = InsuranceVariant.C;
                    break;
                default:
                    break;
            }
        }

        // Unlike the content variant, any non-null string other than "1" or "2" resets the type to
        // A; only null keeps the current value.
        String howItWorksVariant = insuranceViewModel.howItWorksVariant.f();
        if (howItWorksVariant != null) {
            switch (howItWorksVariant) {
                case "1":
                    howItWorksType = HowItWorksType.B;
                    break;
                case "2":
                    howItWorksType = HowItWorksType.C;
                    break;
                case "0":
                default:
                    howItWorksType = HowItWorksType.A;
            }
        }

        // Binding happens after inflation and before any view field is used, including the
        // disclaimer card listener just below.
        ButterKnife.bind(this, view);

        disclaimerCard.setOnClickListener(view_ -> openDisclaimer(view_));

        return view;
    }

    /**
     * Turns zip logging off while the fragment is paused; onResume turns it back on as its last
     * step.
     */
    @Override
    public void onPause() {
        super.onPause();
        isTrackingEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a saved zip code was restored collapse the header so the zip code field shows.
        // If not, reset the view to what it was when the view was first created
        if ( ! restoreSavedZipCode()) {
            if ((educationNestedScrollView == null) || (insurance_app_bar_layout == null)
                    || (zipCodeEditText == null)) {
                return;
            }
            // Posted so the expand and scroll-to-top run after the resumed layout pass.
            educationNestedScrollView.post(() -> expandHeader());
        } else {
            if ((educationNestedScrollView == null) || (insurance_app_bar_layout == null)
                    || (zipCodeEditText == null)) {
                return;
            }
            educationNestedScrollView.post(() -> collapseHeader());
        }
        // Re-enabled only after the restore above, so the restored text is not logged on a return
        // from pause.
        isTrackingEnabled = true;
    }

    /**
     * bindContent needs the bound views and the variant and type chosen in onCreateView. initViews
     * then fills the title, restores the zip and wires the listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PetPartnerActivity activity = (PetPartnerActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.y(true);
                actionBar.A(true);
            }
        }

        bindContent();
        initViews();

        // navController is only set here, so navigateToQuotes called before this point logs
        // analytics but does not navigate.
        navController = NavHostFragment.findNavController(this);

        // Each value for "isEducationFlowKey" is passed to onEducationFlowFlagChanged, with
        // getViewLifecycleOwner supplied as the owner.
        NavBackStackEntry navBackStackEntry = navController.e();
        if (navBackStackEntry != null) {
            SavedStateHandle savedStateHandle = navBackStackEntry.d();
            savedStateHandle.b("isEducationFlowKey")
                    .h(getViewLifecycleOwner(), (isEducationFlow) ->
                            onEducationFlowFlagChanged(savedStateHandle, isEducationFlow));
        }
    }

}
