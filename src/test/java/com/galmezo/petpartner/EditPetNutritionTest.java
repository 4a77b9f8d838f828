package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a pet's profile, the food and nutrition info is edited and saved (POST AnimalNutritionInfo). */
@RunWith(RobolectricTestRunner.class)
public class EditPetNutritionTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** Opens Biscuit's profile and its food editor (food, allergies and body condition score). */
    private Activity openFoodEditor() throws Exception {
        Activity profile = runner.openPetProfile();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Labrador Retriever")));
        AppRunner.tap(profile.findViewById(R.id.editPetFood));
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetFoodTextInputEditText) != null
                && profile.findViewById(R.id.editPetBCSTextInputEditText) != null));
        return profile;
    }

    @Test
    public void foodAndAllergiesAreSaved() throws Exception {
        Activity profile = openFoodEditor();
        ((TextView) profile.findViewById(R.id.editPetFoodTextInputEditText)).setText("Chicken & Oats");
        ((TextView) profile.findViewById(R.id.editPetAllergiesTextInputEditText)).setText("Wheat");
        AppRunner.tap(profile.findViewById(R.id.edit_pet_save_button).findViewById(R.id.button));

        // once saved, the screen goes back to the profile, whose section opens to show the values
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetFoodTextInputEditText) == null));
        AppRunner.tap(profile.findViewById(R.id.foodSectionHeader));
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(() -> {
            String text = AppRunner.visibleText(profile);
            return text.contains("Chicken & Oats") && text.contains("Wheat");
        }));
    }

    /** Back from the food editor: unchanged, it just closes; with an allergy typed, it asks to save first, and Yes saves it. */
    @Test
    public void backAsksToSaveAnEditedAllergy() throws Exception {
        Activity profile = openFoodEditor();
        ((androidx.activity.ComponentActivity) profile).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetFoodTextInputEditText) == null));
        AppRunner.tap(profile.findViewById(R.id.editPetFood));
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetAllergiesTextInputEditText) != null));
        ((TextView) profile.findViewById(R.id.editPetAllergiesTextInputEditText)).setText("Wheat");
        ((androidx.activity.ComponentActivity) profile).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("save these changes")));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetFoodTextInputEditText) == null));
        AppRunner.tap(profile.findViewById(R.id.foodSectionHeader));
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(() -> AppRunner.visibleText(profile).contains("Wheat")));
    }

    @Test
    public void scoreSheetSurvivesRotation() throws Exception {
        Activity profile = openFoodEditor();
        TextView score = profile.findViewById(R.id.editPetBCSTextInputEditText);
        score.setText("Ideal"); // the box is empty until a score is typed or picked
        AppRunner.tap(score);
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bodyConditionScorePicker) != null));

        // The phone is turned while the sheet is open: Android recreates the screen and the sheet
        profile.recreate();
        runner.idle();
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bodyConditionScorePicker) != null));
    }
}
