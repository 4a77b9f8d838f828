/*
 * Drives a pet photo change end to end. The profile image opens an options dialog, and its gallery
 * entry starts a pick for result that the test answers with a generated image file. The crop
 * screen that follows is confirmed, and its result is fed back to the profile. The backend record
 * for the pet must then gain an image whose high-resolution URL serves a non-empty body. Each
 * activity result is handed back by hand through the profile's ShadowActivity, in the order the
 * app started them.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galmezo.petpartner.view.activities.PetProfileActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** A pet's photo is changed from its profile by picking a gallery image and cropping it; the backend then serves it. */
@RunWith(RobolectricTestRunner.class)
public class PetPhotoTest {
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
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        Activity profile = runner.openPetProfile();
        assertEquals(PetProfileActivity.class, profile.getClass());
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Biscuit Rivera")));

        AppRunner.tap(profile.findViewById(R.id.petProfileImage));
        runner.idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the options list is taken as the gallery entry, so reordering the dialog's
        // items would make this tap pick something else.
        AppRunner.tap(options.getListView().getChildAt(1)); // "gallery"

        File picked = AppRunner.pickedPhoto(profile, Color.rgb(200, 120, 40));
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(11, gallery.requestCode);
        shadow.getNextStartedActivity(); // the chooser, answered here
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Activity crop = runner.follow();
        assertEquals(UCropActivity.class, crop.getClass());
        AppRunner.tap(AppRunner.withText(crop.getWindow().getDecorView(), "Done"));
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are copied back to the profile here, because
        // without this the profile would not get the cropped image.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        long biscuit = profile.getIntent().getLongExtra("animalId", 0);
        // The upload is checked by polling the backend's pet record until it has an image field,
        // not at once.
        assertTrue(runner.waitFor(() -> runner.backend.pet(biscuit).has("image")));
        JsonObject image = runner.backend.pet(biscuit).getAsJsonObject("image");
        try (InputStream in = new URL(image.get("highResURL").getAsString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
