/*
 * Edits a pet's basic details in place on the profile screen: the edit form replaces the profile
 * content, a new name is typed, a colour is picked from a bottom sheet found by its fragment tag,
 * and saving brings the profile back. The same activity is used throughout, so each step polls its
 * views rather than following a new screen.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a pet's profile, the basic information (name, colour from the colour sheet) is edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class EditPetBasicsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void editedNameAndColourAreSaved() throws Exception {
        Activity profile = runner.openPetProfile();
        // The breed showing means the profile's data has loaded before the edit button is tapped.
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Labrador Retriever")));

        AppRunner.tap(profile.findViewById(R.id.editPetBasicInfo));
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetNameEditText) != null));
        ((TextView) profile.findViewById(R.id.editPetNameEditText)).setText("Buddy Rivera");
        AppRunner.tap(profile.findViewById(R.id.editPetColorAutoCompleteTextView));
        DialogFragment[] sheet = new DialogFragment[1];
        // The sheet is a DialogFragment looked up by the tag "ColorPickerBottomSheet"; its view
        // must exist too before its list can be read.
        assertTrue(runner.waitFor(() -> (sheet[0] = (DialogFragment) ((FragmentActivity) profile)
                .getSupportFragmentManager().findFragmentByTag("ColorPickerBottomSheet")) != null && sheet[0].getView() != null));
        RecyclerView colors = sheet[0].getView().findViewById(R.id.colorPickerRecyclerView);
        runner.waitFor(() -> colors.getChildCount() > 0);
        // Position 3 is the fourth row, so at least four colours must have loaded.
        AppRunner.tap(colors.getChildAt(3)); // Red
        assertTrue(runner.waitFor(() -> "Red".equals(((TextView) profile.findViewById(R.id.editPetColorAutoCompleteTextView)).getText().toString())));
        // The save control is an included layout; its inner R.id.button is the view that takes the
        // tap.
        AppRunner.tap(profile.findViewById(R.id.edit_pet_save_button).findViewById(R.id.button));

        // once saved, the screen goes back to the profile
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(() -> {
            String text = AppRunner.visibleText(profile);
            // The form's name field being gone shows the form has closed; the name and colour
            // alone could still be read from the form's own fields.
            return text.contains("Buddy Rivera") && text.contains("Red") && profile.findViewById(R.id.editPetNameEditText) == null;
        }));
    }
}
