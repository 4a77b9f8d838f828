/*
 * Runs an insurance education screen where the user picks one of their pets, enters a zip code and
 * asks for price quotes. An activity-scoped InsurancePricingViewModel holds the selected and
 * default animal, the zip code and several flags, and this fragment both reads and writes it.
 * Tapping the quote button checks for a selected pet and a five-character zip, stores the zip and
 * calls proceedWithQuote. That may resolve the pet's breed through searchBreed before
 * loadCoverageOptions posts a pricing filter and navigateToQuotes moves on. Views must be bound
 * and addZipContainer must run in onCreateView before onViewCreated calls setupZipInput, because
 * the zip field is only found there.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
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
import com.galmezo.petpartner.view.activities.PetPartnerActivity;
import com.galmezo.petpartner.view.fragments.PetPartnerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import adapters.PetAdapter;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import viewmodels.InsurancePricingViewModel;

public class InsuranceEducationFragment extends PetPartnerFragment {

    /**
     * Holds -1 until onCreateView reads the disabled colour; every button-state update after that
     * paints this colour while quoting is not yet possible.
     */
    private int disabledButtonColor = -1;
    /**
     * Button background used whenever the input is complete; stays null until onCreateView loads
     * it.
     */
    private Drawable enabledButtonBackground = null;

    private NavController navController;
    private InsurancePricingViewModel insuranceViewModel;
    /**
     * Both of these are reset to DEFAULT in onCreateView, and bindContent reads them to fill the
     * text views and header.
     */
    private EducationContent educationContent = EducationContent.DEFAULT;
    private HeaderStyle headerStyle = HeaderStyle.DEFAULT;

    @BindView(R.id.headerImageView)
    ImageView headerImageView;
    @BindView(R.id.insurance_app_bar_layout)
    AppBarLayout insurance_app_bar_layout;
    @BindView(R.id.insurance_title)
    TextView insurance_title;
    @BindView(R.id.insReceiveTreatmentImage)
    TextView insReceiveTreatmentImage;
    @BindView(R.id.insGetReimbursedImage)
    TextView insGetReimbursedImage;
    @BindView(R.id.insFileClaimImage)
    TextView insFileClaimImage;
    @BindView(R.id.contentTitle)
    TextView contentTitle;
    @BindView(R.id.contentWhatIsPetInsurance)
    TextView contentWhatIsPetInsurance;
    @BindView(R.id.contentFileAClaim)
    TextView contentFileAClaim;
    @BindView(R.id.contentReceiveTreatment)
    TextView contentReceiveTreatment;
    @BindView(R.id.contentGetReimbursed)
    TextView contentGetReimbursed;
    @BindView(R.id.zipCodeContainer)
    LinearLayout zipCodeContainer;
    @BindView(R.id.butonFindAQuote)
    TextView buttonFindAQuote;
    @BindView(R.id.educationNestedScrollView)
    NestedScrollView educationNestedScrollView;
    @BindView(R.id.mPetSelector)
    RecyclerView mPetSelector;
    /**
     * Created only by setupPetSelector, and only when a user with at least one animal and a host
     * activity exist; otherwise it stays null and the selector has no adapter.
     */
    private PetAdapter petAdapter;
    @BindView(R.id.disclaimerCard)
    CardView disclaimerCard;
    @BindView(R.id.mPetInsuranceContainer)
    LinearLayout mPetInsuranceContainer;
    /**
     * Not bound by ButterKnife because the field lives in the separately inflated zip layout;
     * addZipContainer looks it up and assigns it.
     */
    TextInputEditText zipCodeEditText;
    @BindView(R.id.closeEducation)
    LinearLayout closeEducation;
    @BindView(R.id.prinotecLogo)
    ImageView prinotecLogo;
    @BindView(R.id.howItWorksContainerMain)
    LinearLayout howItWorksContainerMain;
    @BindView(R.id.howItWorksContainerAB)
    LinearLayout howItWorksContainerAB;

    @BindView(R.id.mTopZipCodeContainer)
    RelativeLayout mTopZipCodeContainer;
    @BindView(R.id.mBottomZipCodeContainer)
    RelativeLayout mBottomZipCodeContainer;

    /**
     * Shared by both dialog helpers; each dismisses a dialog that is still showing before building
     * a new one, so at most one of them is visible at a time.
     */
    private AlertDialog alertDialog;

    /**
     * Set false in onPause and true again at the end of onResume; because restoreZipCode runs
     * before that, zip text restored on resume does not log a zip analytics event.
     */
    private boolean zipChangeTrackingEnabled = true;

    /**
     * Navigates through the activity's ins_base_nav host rather than this fragment's own
     * controller, and does nothing when the fragment is detached.
     */
    private void openDisclaimer(View view) {
        NavDirections action = InsuranceDirections.disclaimerAction();
        InsuranceMarketActivity activity = ((InsuranceMarketActivity) getActivity());
        if (null == activity) {
            return;
        }
        NavController navController = Navigation.findNavController(activity, R.id.ins_base_nav);
        navController.navigate(action);
    }

    /**
     * Back presses finish the whole activity instead of popping this destination. The callback is
     * tied to this fragment's lifecycle, and the view model comes from the activity so state is
     * shared with other screens in it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitFlow();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        FragmentActivity activity = requireActivity();
        insuranceViewModel = new ViewModelProvider(activity).get(InsurancePricingViewModel.class);
        zipChangeTrackingEnabled = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education, container, false);

        // Both button looks are loaded before any watcher or restore step can use them.
        disabledButtonColor = getResources().getColor(R.color.main_disabled);
        enabledButtonBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_main, null);

        educationContent = EducationContent.DEFAULT;
        headerStyle = HeaderStyle.DEFAULT;

        // Binding must come first, because addZipContainer reads the top and bottom container
        // views.
        ButterKnife.bind(this, view);

        addZipContainer(inflater, container);

        disclaimerCard.setOnClickListener(this::openDisclaimer);

        setupPetSelector();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        zipChangeTrackingEnabled = false;
    }

    /**
     * Restores the zip before tracking is re-enabled. The scroll to top is posted so it runs after
     * the current layout pass.
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreZipCode();
        if ((educationNestedScrollView != null) && (insurance_app_bar_layout != null) && (zipCodeEditText != null)) {
            educationNestedScrollView.post(this::scrollToTop);
        }
        zipChangeTrackingEnabled = true;
        String section = "Insurance Guide";
        String screenClass = InsuranceEducationFragment.class.getSimpleName();
        AnalyticsTracker.logScreenView(getActivity(), section, screenClass);
    }

    /**
     * Fills the static content and wires the zip field after the views exist. It then observes
     * this back stack entry's saved state for the education-flow flag.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PetPartnerActivity activity = (PetPartnerActivity) getActivity();
        if (activity != null) {
            ActionBar appCompatActionBar = activity.getSupportActionBar();
            if (appCompatActionBar != null) {
                appCompatActionBar.y(true);
                appCompatActionBar.A(true);
            }
        }

        bindContent();
        setupZipInput();

        // Go on to the quotes screen once the education flow flag is set on this entry
        navController = NavHostFragment.findNavController(this);
        NavBackStackEntry viewBackStackEntry = navController.f();
        if (viewBackStackEntry != null) {
            SavedStateHandle viewSaveStateHandle = viewBackStackEntry.getSavedStateHandle();
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed
            // and is registered again for each new view.
            viewSaveStateHandle.<Boolean>getLiveData("isEducationFlowKey").observe(getViewLifecycleOwner(),
                    isEducationFlow ->
                            handleEducationFlow(viewSaveStateHandle, isEducationFlow)
            );
        }
    }

    /**
     * A false value does nothing. A true value calls the handle with the same key before
     * navigating, so one true value triggers only one navigation.
     */
    private void handleEducationFlow(SavedStateHandle savedStateHandle, Boolean isEducationFlow) {
        if (isEducationFlow) {
            savedStateHandle.d("isEducationFlowKey");
            navigateToQuotes();
        }
    }

    /**
     * Keeps a single selection. When the adapter reports more than one selected, every selected
     * position is cleared and then the tapped one is selected again. For example, with pets 0 and
     * 2 both selected after tapping 2, both are cleared and only 2 ends up selected.
     */
    private void onPetSelected(InsuranceMarketActivity a, int position, int selectedCount, int selectedId) {
        if (selectedCount > 1) {
            List<Integer> selectedPositions = petAdapter.getSelectedPositions();
            for (int selectedPosition : selectedPositions) {
                petAdapter.deselect(selectedPosition);
            }
        }
        petAdapter.select(position);
        Animal selectedAnimal = petAdapter.getSelectedAnimal();
        // An empty selection greys the button and leaves the view model's animal unchanged.
        if (selectedAnimal == null) {
            if (buttonFindAQuote != null) {
                buttonFindAQuote.setBackgroundColor(disabledButtonColor);
            }
            return;
        }
        insuranceViewModel.selectAnimal(selectedAnimal);
        insuranceViewModel.saveAnimal(selectedAnimal);
        updatePetTitle();
        if (buttonFindAQuote != null) {
            buttonFindAQuote.setBackground(enabledButtonBackground);
        }
        Breed animalBreed = selectedAnimal.breedData;
        // A breed counts as known only when breedData has a name and a positive id; a name with id
        // 0 still triggers a lookup.
        boolean isFound = (animalBreed != null) && (animalBreed.getName() != null) && (animalBreed.getBreedId() > 0);
        // The lookup uses the animal's insurance breed string and runs in lenient mode: no
        // spinner, no dialog on failure, and the best species match is stored instead of an exact
        // name match.
        if (!isFound && (selectedAnimal.getInsuranceBreed() != null) && !selectedAnimal.getInsuranceBreed().isEmpty()) {
            boolean requireBreedMatch = false;
            searchBreed(a, selectedAnimal, requireBreedMatch);
        }
    }

    /**
     * Rebuilds the header title from the view model. In guide mode the logo is shown with the
     * guide title. Otherwise the logo is hidden and the title names the selected pet, e.g. a title
     * T and pet named Rex give "T for Rex", or just T when no pet is selected.
     */
    private void updatePetTitle() {
        if (insuranceViewModel == null || insuranceViewModel.selectedAnimal == null) {
            return;
        }
        if (mPetInsuranceContainer != null) {
            // Enabling CHANGING makes the container animate its own size change when the title
            // text grows or shrinks.
            LayoutTransition layoutTransition = mPetInsuranceContainer.getLayoutTransition();
            if (layoutTransition != null) {
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            }
        }
        // Without the logo view the title is not updated at all, even if the title view exists.
        if (prinotecLogo == null) {
            return;
        }
        Boolean guideModeEnabled = insuranceViewModel.guideModeEnabled.getValue();
        prinotecLogo.setVisibility(View.GONE);
        Animal selectedAnimal = insuranceViewModel.selectedAnimal.getValue();
        if (guideModeEnabled != null && guideModeEnabled) {
            prinotecLogo.setVisibility(View.VISIBLE);
            if (insurance_title != null) {
                String guideTitle = getString(R.string.pet_ins_guide_title);
                insurance_title.setText(guideTitle);
            }
        } else {
            prinotecLogo.setVisibility(View.GONE);
            if (selectedAnimal != null) {
                String title = getString(R.string.pet_ins_title);
                if (insurance_title != null) {
                    insurance_title.setText(String.format("%s for %s", title, selectedAnimal.firstName));
                }
            } else if (insurance_title != null) {
                String title = getString(R.string.pet_ins_title);
                insurance_title.setText(title);
            }
        }
    }

    /**
     * Reads the user synchronously from the LiveData's current value. If no value has arrived yet,
     * the selector stays empty for this view.
     */
    private void setupPetSelector() {
        User user = insuranceViewModel.getUserLiveData().getValue();
        if (null == user) {
            return;
        }
        ArrayList<Animal> animals = user.animals;
        if ((animals == null) || (animals.size() == 0)) {
            return;
        }
        InsuranceMarketActivity a = (InsuranceMarketActivity) getActivity();
        if (a == null) {
            return;
        }
        petAdapter = new PetAdapter();
        petAdapter.setAnimals(animals);
        // The listener captures the activity found here, and later breed lookups started from a
        // selection report loading and errors through it.
        petAdapter.setOnPetSelectedListener((position, selectedCount, selectedId) ->
                onPetSelected(a, position, selectedCount, selectedId)
        );
        mPetSelector.setAdapter(petAdapter);
        if (insuranceViewModel.selectedAnimal.getValue() != null) {
            Animal viewModelSelectionAnimal = insuranceViewModel.selectedAnimal.getValue();
            int viewModelAnimalId = viewModelSelectionAnimal.animalId;
            // A position of -1 means the stored animal is not in this user's list, and the
            // selector is left as it is.
            int petPosition = petAdapter.findPosition(viewModelAnimalId);
            if (petPosition > -1) {
                mPetSelector.j1(petPosition);
            }
        } else {
            Animal viewModelDefaultAnimal = insuranceViewModel.defaultAnimal.getValue();
            if (viewModelDefaultAnimal != null) {
                int viewModelAnimalId = viewModelDefaultAnimal.animalId;
                petAdapter.findPosition(viewModelAnimalId);
            }
        }
        if (animals.size() == 1) {
            Animal singlePet = animals.get(0);
            int singlePetId = singlePet.animalId;
            petAdapter.findPosition(singlePetId);
        }
    }

    /**
     * Restores any saved zip first. It then attaches the watcher, so only later text changes,
     * including the current user's zip set at the end, update the button and may log an event.
     */
    private void setupZipInput() {
        restoreZipCode();

        if (zipCodeEditText == null) {
            return;
        }

        zipCodeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The button looks enabled at five characters or more: "1234" greys it, while "12345"
            // and "12345-6789" both enable it. The quote button itself still accepts exactly five.
            public void afterTextChanged(Editable s) {
                String zipCode = s.toString();
                if (zipCode.length() < 5) {
                    buttonFindAQuote.setBackgroundColor(disabledButtonColor);
                } else {
                    buttonFindAQuote.setBackground(enabledButtonBackground);
                    if (zipChangeTrackingEnabled) {
                        AnalyticsTracker.logEvent("insurance_zip", "zip", zipCode);
                    }
                }
            }
        });
        // Done hides the keyboard. Returning false lets the system's default handling for the
        // action still run.
        zipCodeEditText.setOnEditorActionListener(this::onZipEditorAction);

        if ((zipCodeContainer != null) & (educationNestedScrollView != null)) {
            // Posted so the zip container has been measured before its height is read.
            zipCodeContainer.post(this::adjustScrollPadding);
        }

        User currentUser = insuranceViewModel.currentUser.getValue();
        // The account zip is used only when it passes isValidZipCode, and it replaces any zip just
        // restored from the view model.
        if ((currentUser != null) && isValidZipCode(currentUser.zipCode)) {
            zipCodeEditText.setText(currentUser.zipCode);
        }
    }

    /**
     * Inflates the zip input once and places it in the top or bottom container depending on
     * isTopZipLayout. Either way, zipCodeEditText is looked up from the inflated view even when no
     * container received it.
     */
    private void addZipContainer(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_ins_zip_container, container, false);
        if (isTopZipLayout()) {
            if (mTopZipCodeContainer != null) {
                mTopZipCodeContainer.addView(view);
            }
            if (getActivity() != null && mTopZipCodeContainer != null) {
                mTopZipCodeContainer.setPadding(0, 0, 0, 0);
            }
        } else {
            if (getActivity() != null && mTopZipCodeContainer != null) {
                if (mBottomZipCodeContainer != null) {
                    // Converts dp to pixels as densityDpi / 160 * dp. At 480 dpi that is 3 * 45 =
                    // 135 px for the top container's bottom padding and 3 * 30 = 90 px for the
                    // bottom container's top padding.
                    int topMargin = (int) (getActivity().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 45);
                    mTopZipCodeContainer.setPadding(0, 0, 0, topMargin);
                    int mBottomZipContainerTopMargin = (int) (getActivity().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 30);
                    mBottomZipCodeContainer.setPadding(0, mBottomZipContainerTopMargin, 0, 0);
                    mBottomZipCodeContainer.addView(view);
                }
            }
        }

        zipCodeEditText = view.findViewById(R.id.zip_code_edit_text);
        zipCodeEditText.setOnClickListener(this::onZipClicked);
    }

    /**
     * Pads the bottom of the scroll view by the zip container's height so the last content can
     * scroll clear of it. A 700 px fallback applies while the measured height is still 0.
     */
    private void adjustScrollPadding() {
        int height = zipCodeContainer.getHeight();
        int defaultHeight = 700;
        if (height > 0) {
            educationNestedScrollView.setPadding(0, 0, 0, height);
        } else {
            educationNestedScrollView.setPadding(0, 0, 0, defaultHeight);
        }
    }

    private void showAdditionalDetailsDialog() {
        // Guarded because breed lookups can finish after the fragment is detached, when
        // requireActivity would throw.
        if (!isAdded()) return;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        String reason = "need_additional_details";
        // Logged each time the dialog is about to be shown, before it is built.
        AnalyticsTracker.logEvent(reason, "", "");
        alertDialog = (new AlertDialog.Builder(requireActivity())
                .j("Looks like we need a little more information about you or your pet")
                .p("OK", this::onEditDetailsClicked)
                .k("Cancel", InsuranceEducationFragment::onCancelDialogClicked)
                .a());
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Static click handler for a dialog choice; it only closes the dialog.
     */
    private static void onCancelDialogClicked(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the alert destination with origin "Almost There" as a cancelable screen through the
     * activity's nav host. The analytics event is logged even when the activity is already gone.
     */
    private void onEditDetailsClicked(DialogInterface dialog, int which) {
        String origin = "Almost There";
        InsuranceDirections.AlertAction action = InsuranceDirections.alertAction(origin);
        action.setCancelable(true);

        String key = "insure_open_edit_details";
        String subType = "location";
        String location = "education";
        AnalyticsTracker.logEvent(key, subType, location);

        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        if (null == activity) return;

        NavController navController = Navigation.findNavController(activity, R.id.ins_base_nav);
        navController.navigate(action);
    }

    /**
     * Called only from the quote button when no pet is selected, alongside a scroll to the pet
     * selector.
     */
    private void showSelectPetDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        alertDialog = (new AlertDialog.Builder(requireActivity())
                .j("Please select a pet before proceeding")
                .p("OK", InsuranceEducationFragment::onSelectPetOkClicked)
                .a());
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private static void onSelectPetOkClicked(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Title and intro text are always set. The three step texts are hidden and cleared when null
     * or empty, so a missing step takes no space.
     */
    private void bindContent() {
        if (contentTitle != null) {
            contentTitle.setText(educationContent.getTitle());
        }

        if (contentWhatIsPetInsurance != null) {
            contentWhatIsPetInsurance.setText(educationContent.getWhatIsPetInsurance());
        }

        if (contentFileAClaim != null) {
            String fileAClaim = educationContent.getFileAClaim();
            if ((fileAClaim == null) || (fileAClaim.isEmpty())) {
                contentFileAClaim.setVisibility(View.GONE);
                contentFileAClaim.setText("");
            } else {
                contentFileAClaim.setVisibility(View.VISIBLE);
                contentFileAClaim.setText(fileAClaim);
            }
        }

        if (contentReceiveTreatment != null) {
            String receiveTreatment = educationContent.getReceiveTreatment();
            if ((receiveTreatment == null) || (receiveTreatment.isEmpty())) {
                contentReceiveTreatment.setVisibility(View.GONE);
                contentReceiveTreatment.setText("");
            } else {
                contentReceiveTreatment.setVisibility(View.VISIBLE);
                contentReceiveTreatment.setText(receiveTreatment);
            }
        }

        if (contentGetReimbursed != null) {
            String getReimbursed = educationContent.getReimbursed();
            if ((getReimbursed == null) || (getReimbursed.isEmpty())) {
                contentGetReimbursed.setVisibility(View.GONE);
                contentGetReimbursed.setText("");
            } else {
                contentGetReimbursed.setVisibility(View.VISIBLE);
                contentGetReimbursed.setText(educationContent.getReimbursed());
            }
        }

        // With a header style present, the style's image, app bar background and step icons are
        // applied. The icons are drawn on the start side, and the main how-it-works container is
        // swapped for the alternate one.
        if (headerImageView != null && headerStyle != null) {
            headerImageView.setImageResource(headerStyle.getHeaderImageResId());
            Resources resources = getResources();
            Drawable backgroundDrawable = ResourcesCompat.getDrawable(resources, headerStyle.getBackgroundResId(), null);
            if (backgroundDrawable != null) {
                insurance_app_bar_layout.setBackground(backgroundDrawable);
            }

            howItWorksContainerMain.setVisibility(View.GONE);
            howItWorksContainerAB.setVisibility(View.VISIBLE);
            insReceiveTreatmentImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getTreatmentIconResId(), 0, 0, 0);
            insFileClaimImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getClaimIconResId(), 0, 0, 0);
            insGetReimbursedImage.setCompoundDrawablesWithIntrinsicBounds(headerStyle.getReimburseIconResId(), 0, 0, 0);
        }
    }

    private void scrollToTop() {
        insurance_app_bar_layout.setExpanded(true, true);
        educationNestedScrollView.N(0, 0);
    }

    /**
     * The keyboard is requested only if the view actually takes focus and the fragment is
     * attached. The scroll runs 200 ms later on a handler for the calling thread, after the
     * keyboard has begun to appear; the boolean only decides whether scrollToZip requests focus
     * again.
     */
    public void showKeyboardAndScroll(View view, boolean scrollToZip) {
        if (view.requestFocus()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                int flags = InputMethodManager.SHOW_IMPLICIT;
                imm.showSoftInput(view, flags);
            }
        }

        Handler handler = new Handler();
        int delay = 200;
        handler.postDelayed(() -> scrollToZip(scrollToZip), delay);
    }

    /**
     * Hides the keyboard on Done only; other actions pass straight through.
     */
    private boolean onZipEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * Passes false because showKeyboardAndScroll has already focused the field.
     */
    private void onZipClicked(View view) {
        boolean requestFocus = false;
        showKeyboardAndScroll(zipCodeEditText, requestFocus);
    }

    /**
     * A null or empty saved zip leaves the field untouched. Otherwise the field gets the saved zip
     * and the button state follows the same five-character rule as the watcher.
     */
    private void restoreZipCode() {
        String savedValue = insuranceViewModel.zipCode.getValue();
        if (savedValue == null || savedValue.isEmpty()) return;

        if (zipCodeEditText != null) {
            zipCodeEditText.setText(savedValue);

            if (buttonFindAQuote != null) {
                if (savedValue.length() < 5) {
                    buttonFindAQuote.setBackgroundColor(disabledButtonColor);
                } else {
                    buttonFindAQuote.setBackground(enabledButtonBackground);
                }
            }
        }
    }

    @OnClick(R.id.closeEducation)
    public void onCloseEducationClicked() {
        exitFlow();
    }

    /**
     * Finishes the host activity rather than popping back to a previous destination, so both back
     * and close leave the whole insurance flow.
     */
    private void exitFlow() {
        Activity activity = ((InsuranceMarketActivity) getActivity());
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Logs which layout the tap came from, then checks in order. No selected pet scrolls to the
     * selector and shows a dialog. A zip of any length other than five focuses the zip field, so
     * "12345-6789" is rejected here even though isValidZipCode accepts it. Only then is the zip
     * stored and proceedWithQuote called.
     */
    @OnClick(R.id.butonFindAQuote)
    public void onButtonFindAQuoteClicked() {
        AnalyticsTracker.logEvent(isTopZipLayout() ? "zipcode_top" : "zipcode_bottom");
        if (insuranceViewModel.selectedAnimal.getValue() == null) {
            if (educationNestedScrollView != null) {
                if (mPetSelector != null) {
                    educationNestedScrollView.post(this::scrollToPetContainer);
                }
            }
            showSelectPetDialog();
            return;
        }

        if (zipCodeEditText == null) {
            return;
        }
        Editable zipCodeEditable = zipCodeEditText.getText();
        if (null == zipCodeEditable) {
            return;
        }

        String zipCodeString = zipCodeEditable.toString();
        if (zipCodeString.length() != 5) {
            if (educationNestedScrollView != null) {
                if (insurance_app_bar_layout != null) {
                    if (zipCodeEditText != null) {
                        educationNestedScrollView.post(this::focusZipInput);
                    }
                }
            }
            return;
        }

        insuranceViewModel.setZipCode(zipCodeString);
        proceedWithQuote();
    }

    /**
     * Uses the container's top edge relative to its parent as the scroll target.
     */
    private void scrollToPetContainer() {
        educationNestedScrollView.N(0, mPetInsuranceContainer.getTop());
    }

    /**
     * Passes true so that scrollToZip also re-requests focus on the zip field after the delay.
     */
    private void focusZipInput() {
        boolean scrollToZip = true;
        showKeyboardAndScroll(zipCodeEditText, scrollToZip);
    }

    /**
     * Works from the default animal, not the selected one. All three of user details, pet details
     * and a default animal are needed, otherwise the details dialog opens. A missing or empty
     * breed name starts a strict breed search; a named breed goes straight to coverage options.
     */
    private void proceedWithQuote() {
        InsuranceMarketActivity a = (InsuranceMarketActivity) getActivity();
        if (null == a) {
            return;
        }

        boolean hasZip = insuranceViewModel.hasUserDetails();
        boolean hasPetProfile = insuranceViewModel.hasPetDetails();
        Animal animal = insuranceViewModel.defaultAnimal.getValue();
        hideKeyboard();
        if (hasZip && hasPetProfile && animal != null) {
            Breed breedData = animal.breedData;
            boolean missingBreedData = (null == breedData) || (breedData.getName() == null) || breedData.getName().isEmpty();
            if (missingBreedData) {
                boolean requireBreedMatch = true;
                searchBreed(a, animal, requireBreedMatch);
            } else {
                String key = "no_need_additional_details";
                AnalyticsTracker.logEvent(key, "", "");
                loadCoverageOptions(a);
            }
        } else {
            showAdditionalDetailsDialog();
        }
    }

    /**
     * Runs in one of two modes. With requireBreedMatch true it shows a spinner, needs an exact
     * breed name and species match, and then loads coverage, sending any miss to the details
     * dialog. With false it quietly stores the best species match on the animal and never loads
     * coverage.
     */
    private void searchBreed(final InsuranceMarketActivity a, Animal animal, boolean requireBreedMatch) {
        if (requireBreedMatch) {
            a.showLoading();
        }

        final String breedName = animal.getInsuranceBreed();

        InsuranceMarketRepository repository = InsuranceMarketRepository.create();
        SearchBreed searchBreed = new SearchBreed();
        searchBreed.setSearchTerm(breedName);
        repository.searchBreeds(searchBreed, new Callback<List<Breed>>() {
            @Override
            public void onResponse(@NonNull Call<List<Breed>> call, @NonNull Response<List<Breed>> response) {
                List<Breed> breeds = response.body();
                // A failed, null or empty response only surfaces in strict mode; lenient mode just
                // stops, since it showed no spinner.
                if (!response.isSuccessful() || (breeds == null) || breeds.size() <= 0) {
                    if (requireBreedMatch) {
                        hideKeyboard();
                        a.hideLoading();
                        showAdditionalDetailsDialog();
                    }
                    return;
                }

                a.hideLoading();
                // Results are applied to the latest default animal, which can differ from the
                // animal whose breed string was searched.
                final Animal latestAnimalData = insuranceViewModel.defaultAnimal.getValue();
                if (latestAnimalData == null) return;
                int species = PetDetails.getSpeciesId(latestAnimalData.species);
                Breed bestMatchBreed = null;
                if (requireBreedMatch) {
                    for (Breed breed : breeds) {
                        // Compares names without regard to case and requires the same species id,
                        // taking the first hit in response order.
                        final boolean found = (breed != null) && (breed.getSpecies() == species) && breed.getName().equalsIgnoreCase(breedName.toLowerCase());
                        if (found) {
                            bestMatchBreed = breed;
                            break;
                        }
                    }
                } else {
                    bestMatchBreed = InsurancePricingViewModel.findBreedForSpecies(breeds, species);
                }

                if (requireBreedMatch) {
                    boolean noMatch = (bestMatchBreed == null) || (bestMatchBreed.getSpecies() != species);
                    if (noMatch) {
                        hideKeyboard();
                        a.hideLoading();
                        showAdditionalDetailsDialog();
                        return;
                    }
                } else if (bestMatchBreed != null) {
                    // Lenient mode writes the match onto the animal, saves and selects it locally,
                    // then sends the update to the server. Both server callbacks only build a
                    // message string.
                    latestAnimalData.breedData = bestMatchBreed;
                    insuranceViewModel.saveAnimal(latestAnimalData);
                    insuranceViewModel.selectAnimal(latestAnimalData);
                    InsuranceMarketActivity.updateAnimal(latestAnimalData, new Callback<Animal>() {
                        @Override
                        public void onResponse(@NonNull Call<Animal> call, @NonNull Response<Animal> response) {
                            String message = "onResponse: " + response.isSuccessful();
                        }

                        @Override
                        public void onFailure(@NonNull Call<Animal> call, @NonNull Throwable t) {
                            String message = "onFailure: " + t.getMessage();
                        }
                    }, a.getApplicationContext());
                }

                // The zip is read again from the field because the response can arrive later. It
                // is stored only when exactly five characters long and the view still exists, and
                // only strict mode then loads coverage.
                Editable editable = (zipCodeEditText == null) ? null : zipCodeEditText.getText();
                if (editable != null) {
                    String zipCode = editable.toString();
                    View fragmentView = getView();
                    if ((zipCode.length() == 5) && (fragmentView != null)) {
                        insuranceViewModel.setZipCode(zipCode);
                        if (requireBreedMatch) {
                            String key = "no_need_additional_details";
                            AnalyticsTracker.logEvent(key, "", "");
                            loadCoverageOptions(a);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Breed>> call, @NonNull Throwable t) {
                a.hideLoading();
                a.showError("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Builds the pricing filter from the view model and then clears the stored filter, so that
     * order matters. Success stores the options, resets the activity's coverage index to the first
     * option and navigates. A non-success response logs any error arguments and hands the response
     * to the activity.
     */
    private void loadCoverageOptions(final InsuranceMarketActivity a) {
        InsuranceMarketRepository repository = InsuranceMarketRepository.create();
        PricingQuotesFilter filter = insuranceViewModel.buildCoverageFilter();
        insuranceViewModel.setCoverageFilter(null);

        a.showLoading();
        repository.postCoverageOptionsFilter(filter, new Callback<List<PricingOption>>() {
            @Override
            public void onResponse(@NonNull Call<List<PricingOption>> call, @NonNull Response<List<PricingOption>> response) {
                if (response.isSuccessful()) {
                    List<PricingOption> pricingOptions = response.body();
                    insuranceViewModel.setPricingOptions(pricingOptions);
                    a.hideLoading();
                    InsuranceMarketActivity.coverageIndex = 0;
                    navigateToQuotes();
                } else {
                    Bundle errorArgs = insuranceViewModel.getErrorArgs();
                    if (errorArgs != null) {
                        AnalyticsTracker.logEventWithBundle("insCoverageOpt_error", errorArgs);
                    }
                    a.showApiError(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PricingOption>> call, @NonNull Throwable t) {
                a.hideLoading();
                a.showError("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Navigation needs the controller set in onViewCreated, but the entry events are logged either
     * way. The caching event is used only when the cached-estimate flag is true and the default
     * animal carries price-estimate data.
     */
    private void navigateToQuotes() {
        if (navController != null) {
            navController.navigate(R.id.navigateToQuotesFragment);
        }
        String key = "insurance_enter";
        AnalyticsTracker.logEvent(key);
        Boolean hasCachedPricingEstimate = insuranceViewModel.hasCachedEstimate.getValue();
        Animal selectedPet = insuranceViewModel.defaultAnimal.getValue();
        boolean hasPriceData = (selectedPet != null) && (selectedPet.additionalData != null) && (selectedPet.additionalData.hasInsurancePriceEstimateData());
        if ((hasCachedPricingEstimate != null && hasCachedPricingEstimate) && hasPriceData) {
            AnalyticsTracker.logEvent("insurance_enter_with_caching", "", "");
        } else {
            AnalyticsTracker.logEvent("insurance_enter_no_caching", "", "");
        }
    }

    private void hideKeyboard() {
        Activity activity = (InsuranceMarketActivity) getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the fragment's root view window token, so nothing happens once the view is
            // gone.
            if (imm != null && getView() != null) {
                int flags = 0;
                imm.hideSoftInputFromWindow(getView().getWindowToken(), flags);
            }
        }
    }

    /**
     * Accepts five digits, optionally followed by a hyphen and four digits: "12345" and
     * "12345-6789" pass, while "1234", "12345-67" and null fail. The pattern is compiled on every
     * call.
     */
    public static boolean isValidZipCode(String zipCode) {
        if (zipCode == null || zipCode.isEmpty()) {
            return false;
        }
        Pattern zipCodePattern = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$");
        return zipCodePattern.matcher(zipCode).matches();
    }

    /**
     * Any missing link in the chain counts as false, so the zip input goes to the bottom container
     * by default.
     */
    private boolean isTopZipLayout() {
        if (insuranceViewModel == null) return false;
        if (insuranceViewModel.topZipLayoutEnabled == null) return false;
        if (insuranceViewModel.topZipLayoutEnabled.getValue() == null) {
            return false;
        }
        boolean isTopZipEnabled = insuranceViewModel.topZipLayoutEnabled.getValue().booleanValue();
        return isTopZipEnabled;
    }

    /**
     * Expands the app bar when the zip field sits at the top and collapses it when the field is at
     * the bottom, then refocuses the field if asked.
     */
    private void scrollToZip(boolean focus) {
        if (isTopZipLayout()) {
            insurance_app_bar_layout.setExpanded(true);
            educationNestedScrollView.t(View.FOCUS_UP);
        } else {
            insurance_app_bar_layout.setExpanded(false);
            educationNestedScrollView.t(View.FOCUS_DOWN);
        }

        if (focus) {
            zipCodeEditText.requestFocus();
        }
    }

}
