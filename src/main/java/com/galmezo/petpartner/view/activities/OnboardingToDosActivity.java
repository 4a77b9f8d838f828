/*
 * Runs the reminders step of onboarding: a list of to-do options, where tapping one opens
 * EditNoteActivity prefilled from that option, plus a finish button that leads to the main
 * container. setupRecycler fixes the adapter's education flag once, while onResume recomputes the
 * education panel from the user's animals and places each time. A RESULT_OK from EditNoteActivity
 * brings up the alarm-permission reminder. Finishing stores the learn-more answer, records how
 * many active to-dos exist, and opens the main container in a new task, either directly or after
 * the survey dialog when onboardingSurvey is "1" or "2".
 */
package com.galmezo.petpartner.view.activities;

import adapters.OnboardingToDoAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.ToDoOption;
import com.galmezo.petpartner.data.models.db.User;

import config.FeatureFlags;

import dialogs.SurveyDialogFragment;

import java.util.ArrayList;

import navigation.MainTabs;

import com.galmezo.petpartner.utils.AnalyticsTracker;

public class OnboardingToDosActivity extends PetPartnerActivity implements SurveyDialogFragment.SurveyListener {

    private RecyclerView todoRecyclerView;
    private OnboardingToDoAdapter todoAdapter;
    private LinearLayout finishButtonContainer;
    private LinearLayout educationContainer;
    private ToDoOption selectedOption;
    ActivityResultLauncher<Intent> editNoteLauncher;
    private LinearLayout bottomContainer;
    private boolean hasCareCreditDeepLink;
    private boolean hasInsuranceDeepLink;
    private long placeId = -1;
    /**
     * Read only for an insurance link when no care-credit link is present; otherwise it stays 0.
     */
    private long petId;
    private RadioGroup learnMoreRadioGroup;

    public OnboardingToDosActivity() {
        super();
        // Registering in the constructor meets the AndroidX rule that launchers exist before the
        // activity starts; every EditNoteActivity result comes back through
        // onAlarmPermissionResult.
        editNoteLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onAlarmPermissionResult(result);
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do_onboarding);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        Intent paramIntent = getIntent();
        if (paramIntent != null) {
            hasCareCreditDeepLink = paramIntent.getBooleanExtra("isCareCreditAutoDeepLink", false);
            hasInsuranceDeepLink = paramIntent.getBooleanExtra("isInsMarketAutoDeepLink", false);

            if (hasCareCreditDeepLink) {
                placeId = paramIntent.getLongExtra("placeId", -1L);
            } else if (hasInsuranceDeepLink) {
                placeId = paramIntent.getLongExtra("placeId", -1L);
                petId = paramIntent.getLongExtra("petId", -1L);
            }
        }

        setupViews();
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so pet or place changes made on other screens reach the education
        // panel.
        updateEmptyState();
    }

    private void setupViews() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.reminders);
        }

        todoRecyclerView = findViewById(R.id.todo_options_grid);
        finishButtonContainer = findViewById(R.id.finish_button_container);
        learnMoreRadioGroup = findViewById(R.id.radio_group_learn_more);
        educationContainer = findViewById(R.id.education_container);

        TextView finishButton = findViewById(R.id.finish_button);
        if (finishButton != null) {
            finishButton.setOnClickListener(this::onFinishClicked);
            if (onboardingSurvey.equals("1") || onboardingSurvey.equals("2")) {
                finishButton.setText(R.string.next);
            } else {
                finishButton.setText(R.string.finish);
            }
        }

        if (finishButtonContainer != null && todoRecyclerView != null) {
            finishButtonContainer.post(this::applyFinishPadding);
        }
    }

    private void onFinishClicked(View v) {
        if (onboardingSurvey.equals("1") || onboardingSurvey.equals("2")) {
            SurveyDialogFragment.newInstance().show(getSupportFragmentManager(), "OnboardingSurveyDialog");
        } else {
            finishOnboarding();
        }
    }

    /**
     * Pads the list bottom by the finish container's height. A height of 0 means the container is
     * not measured yet, and a fixed padding of 700 pixels is used instead.
     */
    private void applyFinishPadding() {
        int buttonHeight = finishButtonContainer.getHeight();
        if (buttonHeight > 0) {
            todoRecyclerView.setPadding(0, 0, 0, buttonHeight);
        } else {
            todoRecyclerView.setPadding(0, 0, 0, 700);
        }
    }

    /**
     * Same rule as applyFinishPadding, measured from bottomContainer.
     */
    private void applyRecyclerPadding() {
        int containerHeight = bottomContainer.getHeight();
        if (containerHeight > 0) {
            todoRecyclerView.setPadding(0, 0, 0, containerHeight);
        } else {
            todoRecyclerView.setPadding(0, 0, 0, 700);
        }
    }

    private void finishOnboarding() {
        if (learnMoreRadioGroup != null) {
            int selectedId = learnMoreRadioGroup.getCheckedRadioButtonId();

            // 1) persist whatever they chose
            boolean sureThing = (selectedId == R.id.radio_button_sure_thing);
            SecurePreferences secure = new SecurePreferences(this);
            secure.putBoolean("onboarding_insurance_learn_more", sureThing);

            //AnalyticsProperty
            Bundle properties = new Bundle();
            properties.putString("selection", sureThing ? "sure_thing" : "no");
            properties.putString("status", "sync");
            AnalyticsTracker.trackEvent("onboarding_insurance_learn_more");
        }
        completeOnboarding();

        Intent intent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);

        // A care-credit link is forwarded only with a positive place id; an insurance link is
        // forwarded with whatever ids were read.
        boolean hasPlace = placeId > 0;

        if (hasCareCreditDeepLink && hasPlace) {
            intent.putExtra("isCareCreditAutoDeepLink", true);
            intent.putExtra("placeId", placeId);
        } else if (hasInsuranceDeepLink) {
            intent.putExtra("isInsMarketAutoDeepLink", true);
            intent.putExtra("placeId", placeId);
            intent.putExtra("petId", petId);
        }

        intent.putExtra("userId", currentUserId);
        intent.putExtra("isSignupFlow", true);
        intent.putExtra("addedToDoFromSignup", true);
        intent.putExtra("startingTabIndex", MainTabs.Tab.YOU.getIndex());

        // NEW_TASK with CLEAR_TASK clears the existing task, so the main container becomes the
        // root activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Example: three active to-dos send onboard_todos_added_sync_3; a null result sends only
        // onboard_sync_end.
        ArrayList<?> todos = PrinoTecDB.getInstance(this).fetchAllActiveToDos(50);
        if (todos != null) {
            AnalyticsTracker.trackEvent("onboard_todos_added_sync_" + todos.size());
        }
        AnalyticsTracker.trackEvent("onboard_sync_end");

        startActivity(intent);
        setResult(Activity.RESULT_OK);
    }

    private void onAlarmPermissionResult(ActivityResult result) {
        // Only RESULT_OK leads to the reminder, and the stored flag for whether the
        // alarm-permission prompt was already shown is passed along.
        if (result.getResultCode() == Activity.RESULT_OK) {
            boolean hasAlarmPermissionBeenShown = SharedPreferencesUtil.hasAlarmPermissionBeenShown(this);
            showAlarmPermissionReminder(hasAlarmPermissionBeenShown);
        }
    }

    private void setupRecycler() {
        // currentUser is loaded first when it is missing, before the user's animals are read
        // below.
        if (currentUser == null) {
            loadCurrentUser(this);
        }

        boolean isZendeskEnabled = FeatureFlags.isZendeskEnabled();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        todoRecyclerView.setLayoutManager(manager);

        User userWithAnimals = getUserWithAnimals();

        boolean hasPets = hasDogOrCat(userWithAnimals != null ? userWithAnimals.animals : null);

        // Computed once here and captured by the option callback, so later changes to pets or
        // places do not reach the adapter or onToDoOptionSelected until the activity is recreated.
        boolean showEducation = hasPets && !allPlacesOptedOut();

        todoAdapter = new OnboardingToDoAdapter(
                getApplicationContext(),
                isZendeskEnabled,
                showEducation, option -> {
            onToDoOptionSelected(showEducation, option);
        }
        );
        todoRecyclerView.setAdapter(todoAdapter);
    }

    void updateRecyclerPadding() {
        if (bottomContainer != null && todoRecyclerView != null) {
            bottomContainer.post(this::applyRecyclerPadding);
        }
    }

    private void onToDoOptionSelected(boolean showEducation, ToDoOption option) {
        selectedOption = option;

        Intent intent = new Intent(this, EditNoteActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("isSignupFlow", true);
        extras.putString("noteTitle", selectedOption.getTitle());
        // The frequency is sent as its enum ordinal, so the receiver has to map it back by
        // position in the same RepeatFrequency order; reordering the constants changes which
        // frequency arrives.
        extras.putInt("noteFrequency", selectedOption.getRepeatFrequency().ordinal());
        extras.putString("origin", "onboarding");

        Animal dogOrCatAnimal = getDogOrCatAnimal();

        SecurePreferences secure = new SecurePreferences(this);
        // Uses the current choice in this screen's radio group when one is checked; otherwise reads
        // the answer stored by finishOnboarding on either onboarding screen, false when nothing was
        // stored yet.
        boolean sureThing = secure.getBoolean("onboarding_insurance_learn_more", false);
        if (learnMoreRadioGroup != null && learnMoreRadioGroup.getCheckedRadioButtonId() != View.NO_ID) {
            sureThing = learnMoreRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sure_thing;
        }

        // Insurance extras are added only when education applies, the user chose to learn more,
        // and the option is of insurance type. The animal id is attached only when
        // getDogOrCatAnimal returns an animal with a positive id.
        if (showEducation && sureThing && option.getOptionType() == ToDoOption.OptionType.INSURANCE) {
            extras.putBoolean("isInsuranceReminder", true);
            extras.putString("todoNoteMessage", getString(R.string.insuranceTodoMessage));

            if (dogOrCatAnimal != null && dogOrCatAnimal.animalId > 0) {
                extras.putLong("animalId", dogOrCatAnimal.animalId);
            }

            AnalyticsTracker.trackEventWithProperties("open_insurance_todo    ", "", "");
        }

        intent.putExtras(extras);

        // The note editor's result comes back through onAlarmPermissionResult.
        editNoteLauncher.launch(intent);
    }

    void updateEmptyState() {
        // Sets the education panel visible when hasDogOrCat is true for the user's animals and
        // allPlacesOptedOut is false, then requests a padding update; a missing user or animal
        // list passes null.
        User userWithAnimals = getUserWithAnimals();
        ArrayList<Animal> animalsToCheck = null;
        if (userWithAnimals != null && userWithAnimals.animals != null) {
            animalsToCheck = userWithAnimals.animals;
        }

        int visibility = View.GONE;
        boolean showEducation = hasDogOrCat(animalsToCheck) && !allPlacesOptedOut();
        if (showEducation) {
            visibility = View.VISIBLE;
        }
        if (educationContainer != null) {
            educationContainer.setVisibility(visibility);
        }
        updateRecyclerPadding();
    }

    @Override
    public void onSurveyCompleted() {
        finishOnboarding();
    }

    @Override
    public void onSurveySkipped() {
        finishOnboarding();
    }
}
