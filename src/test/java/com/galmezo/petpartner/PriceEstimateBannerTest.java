/*
 * Checks that the Pets tab's insurance banner shows a dollar estimate after log-in, then adds a
 * pet through the add-pet form. The form's result is handed back to the main screen by hand. The
 * banner must then name the new pet and the backend record must hold a cached estimate. A pull to
 * refresh must finally make the banner show a price.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** After log-in the pet sync caches a price estimate (POST PriceEstimates) and the pet card's insurance banner shows it; a pet added later gets one from the pets refresh that follows. */
@RunWith(RobolectricTestRunner.class)
public class PriceEstimateBannerTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner(); // insurance is on by the app's own default
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void bannerShowsCachedEstimate() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        TextView banner = main.findViewById(R.id.insuranceCardTextView);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> banner.getText().toString().contains("$")));

        // a pet added now gets its estimate from the pets refresh that follows, not at the next log-in
        RecyclerView pets = main.findViewById(R.id.petsRecyclerView);
        // The add-pet entry sits in the last child of the pets list, so the last bound row is the
        // one tapped.
        AppRunner.tap(pets.getChildAt(pets.getChildCount() - 1).findViewById(R.id.add_pet_layout));
        Activity add = runner.follow();
        assertTrue(runner.waitFor(() -> add.findViewById(R.id.editPetNameEditText) != null));
        ((TextView) add.findViewById(R.id.editPetNameEditText)).setText("Pickle");
        ((TextView) add.findViewById(R.id.editPetSpeciesAutoCompleteTextView)).setText("Dog");
        ((TextView) add.findViewById(R.id.editPetSexAutoCompleteTextView)).setText("Female");
        ((TextView) add.findViewById(R.id.editPetWeightTextInputEditText)).setText("20");
        AppRunner.tap(add.findViewById(R.id.editPetBirthdateAutoCompleteTextView));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 means May. The positive button is tapped because
        // the dialog only reports the chosen date through it.
        picker.updateDate(2022, 4, 1);
        AppRunner.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppRunner.tap(add.findViewById(R.id.button));
        assertTrue(AppRunner.visibleText(add), runner.waitFor(add::isFinishing));
        // The add screen's result is passed back to the main screen here by hand. The new pet's id
        // is then read from that same result intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        long pickle = shadowOf(add).getResultIntent().getLongExtra("animalId", -1);
        assertTrue(runner.waitFor(() -> banner.getText().toString().contains("Pickle") && runner.backend.pet(pickle).has("_priceEstimate")));
        AppRunner.pullToRefresh(main.findViewById(R.id.petsSwipeToRefresh));
        assertTrue(banner.getText().toString(), runner.waitFor(() -> banner.getText().toString().contains("$")));
    }
}
