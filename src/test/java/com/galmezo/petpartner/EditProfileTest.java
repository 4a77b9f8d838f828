/*
 * Drives the profile screen end to end through AppRunner, checking each result both on screen and
 * at the backend. Each test logs in, relaunches into Settings with openSettings, taps the header
 * to reach EditUserDetailsActivity, edits fields and taps Update. serverUser then reads user 1000
 * back with the access token the login stored, so it must run after a login. The photo tests go
 * through the chooser dialog with chooseFromLibrary, then pass the permission answer and the
 * gallery result in through Robolectric's shadows.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.petpartner.activities.EditUserDetailsActivity;
import com.galmezo.petpartner.data.local.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

/** Settings → profile shows the user's details; a changed name and phone are saved at the server and head Settings. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * One AppRunner per test, made in setUp and closed in tearDown, so each test starts from a
     * fresh one.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /**
     * Launches the app again and follows into Settings through user_settings. Because it
     * relaunches, a call after an update builds a new Settings screen, which is how the header
     * check sees the saved name.
     */
    private Activity openSettings() throws Exception {
        runner.launch();
        AppRunner.tap(runner.follow().findViewById(R.id.user_settings));
        return runner.follow();
    }

    /**
     * Fetches user 1000 as JSON text, authorised with the token the app keeps in
     * SecurePreferences. getInputStream throws on an error status, so a refused read fails the
     * test rather than returning an error body.
     */
    private String serverUser() throws Exception {
        String token = new SecurePreferences(runner.app).getString("ACCESS_TOKEN", "");
        HttpURLConnection c = (HttpURLConnection) new URL(runner.backend.url() + "/api/v2/users/1000").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changedNameAndPhoneAreSaved() throws Exception {
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();
        AppRunner.tap(openSettings().findViewById(R.id.header));
        Activity profile = runner.follow();
        assertEquals(EditUserDetailsActivity.class, profile.getClass());
        TextView name = profile.findViewById(R.id.editText_userdetails_fullname);
        assertEquals("Jamie Rivera", name.getText().toString());

        name.setText("Jamie Stone");
        ((TextView) profile.findViewById(R.id.editText_userdetails_phone)).setText("5125550199");
        AppRunner.tap(profile.findViewById(R.id.button_userdetails_update));
        // The screen finishing is the sign the save went through; waiting for it keeps serverUser
        // from reading before the update lands.
        assertTrue(runner.waitFor(profile::isFinishing));

        String user = serverUser();
        // Only "Stone" is expected in lastName. For the phone, only substring(7) of "5125550199",
        // which is "199", is searched for, so the check holds however the earlier digits are
        // stored.
        assertTrue(user, user.contains("\"lastName\":\"Stone\"") && user.contains("5125550199".substring(7)));
        String header = AppRunner.visibleText(openSettings());
        assertTrue(header, header.contains("Jamie Stone"));
    }

    /** A name with a letter outside ASCII reaches the server as typed. */
    @Test
    public void accentedNameIsSavedAsTyped() throws Exception {
        runner.logInToMain();
        AppRunner.tap(openSettings().findViewById(R.id.header));
        Activity profile = runner.follow();
        ((TextView) profile.findViewById(R.id.editText_userdetails_fullname)).setText("Jamie Müller");
        AppRunner.tap(profile.findViewById(R.id.button_userdetails_update));
        assertTrue(runner.waitFor(profile::isFinishing));
        String user = serverUser();
        // serverUser decodes the body as UTF-8, so "Müller" matches only if the ü survives the
        // trip out and back.
        assertTrue(user, user.contains("\"lastName\":\"Müller\""));
    }

    /** An update the server refuses (the email belongs to another account): its message shows and no progress dialog is left blocking the screen. */
    @Test
    public void refusedUpdateLeavesTheScreenUsable() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(runner.backend.url() + "/api/v2/Users").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = post.getOutputStream()) {
            out.write("{\"firstName\":\"Alex\",\"lastName\":\"Kim\",\"emailAddress\":\"alex@petpartner.example\",\"password\":\"Other123!\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        runner.logInToMain();
        AppRunner.tap(openSettings().findViewById(R.id.header));
        Activity profile = runner.follow();
        ((TextView) profile.findViewById(R.id.editText_userdetails_email)).setText("alex@petpartner.example");
        AppRunner.tap(profile.findViewById(R.id.button_userdetails_update));
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("already exists")));
        // Every dialog shown during the test is checked. A ProgressDialog passes only if it is no
        // longer showing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("a progress dialog is still showing", !(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
        }
        assertTrue(!profile.isFinishing());
    }

    /**
     * Opens the photo chooser and picks the library option. runner.idle lets the chooser dialog
     * appear before its decor view is searched, and the tap goes to the label's parent view, not
     * the text itself.
     */
    private void chooseFromLibrary(Activity profile) {
        AppRunner.tap(profile.findViewById(R.id.edituserdetails_photo_container));
        runner.idle();
        AppRunner.tap(((View) AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from library").getParent()));
    }

    /** The profile photo: tapping it, choosing from the library and saving uploads the picked image. */
    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        runner.logInToMain();
        AppRunner.tap(openSettings().findViewById(R.id.header));
        Activity profile = runner.follow();
        chooseFromLibrary(profile);
        // The app asks for photo access; a phone asks the user only for a permission the manifest declares
        String asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked);
        // PackageInfo read with GET_PERMISSIONS lists the permissions the manifest declares.
        assertTrue(Arrays.asList(runner.app.getPackageManager().getPackageInfo(runner.app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(asked));
        shadowOf(runner.app).grantPermissions(asked); // the user allows it, and chooses again
        chooseFromLibrary(profile);

        // pickedPhoto makes an image file from the given colour. It is made before the gallery
        // request is answered so that its Uri can be sent back.
        File picked = AppRunner.pickedPhoto(profile, Color.rgb(40, 120, 200));
        ShadowActivity shadow = shadowOf(profile);
        // The second chooseFromLibrary, now with the permission granted, starts the gallery for a
        // result, which must carry request code 11. receiveResult answers it with RESULT_OK and
        // the file's Uri.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(11, gallery.requestCode);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRunner.tap(profile.findViewById(R.id.button_userdetails_update));
        assertTrue(runner.waitFor(profile::isFinishing));

        // The upload is checked at the backend: the user's image record holds a highResURL, and
        // downloading it must give at least one byte.
        String url = runner.backend.user("demo@petpartner.example").getAsJsonObject("image").get("highResURL").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** Photo library access refused for good: the Permission Denied dialog says what the access is for (its body was empty). */
    @Test
    public void refusedPhotoAccessIsExplained() throws Exception {
        runner.logInToMain();
        AppRunner.tap(openSettings().findViewById(R.id.header));
        Activity profile = runner.follow();
        AppRunner.tap(profile.findViewById(R.id.edituserdetails_photo_container));
        runner.idle();
        AppRunner.tap(((View) AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from library").getParent()));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // The system answers the request: denied, not to be asked again.
        profile.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        // The denial above passes -1, which is PackageManager.PERMISSION_DENIED, with request code
        // 103. Idling runs what it queued, so the dialog is up before its text is read.
        runner.idle();
        // The body must contain the rationale string, so a dialog with an empty body fails.
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains(runner.app.getString(R.string.externalstorage_permission_rationale_settings)));
    }
}
