/*
 * Plays a clinic-started sign-up from end to end. It registers a pending user straight against the
 * test backend over HTTP. It then builds the deep link carrying the name, the address and the
 * security code the backend issued, and starts the activity that resolves for that link. From
 * there it checks the welcome screen, follows Get Started to the account form, checks the
 * prefilled fields, adds a password and submits. The terms flag is set to true before the link
 * opens, so the test can show that the link clears it and that submitting sets it again.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.galmezo.petpartner.utils.AppPreferences;
import com.galmezo.petpartner.view.activities.CreateAccountActivity;
import com.galmezo.petpartner.view.activities.OnboardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A clinic's auto-login link opens the welcome screen with Get Started; the prefilled account form plus a password creates the account (PostSecureUser, then a token) and opens onboarding.
 *  The link clears an earlier acceptance of the Terms of Use (shown on the welcome screen); sending the form accepts them again. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginLinkTest {
    /**
     * The same address goes into the registration body, the link's query and the final backend
     * lookup, so all three refer to one pending user.
     */
    private static final String EMAIL = "sam.lee@example.com";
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
    public void autoLoginLinkCreatesTheAccountAndOpensOnboarding() throws Exception {
        // The clinic registers its client; the server emails the client a link with a security code.
        HttpURLConnection post = (HttpURLConnection) new URL(runner.backend.url() + "/api/v2/Users/RegisterPendingUser").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"firstName\":\"Sam\",\"lastName\":\"Lee\",\"emailAddress\":\"" + EMAIL + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Stops before any screen work if the backend did not accept the registration.
        assertEquals(200, post.getResponseCode());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("petpartner://open?deeplink=autologin&fn=Sam&ln=Lee&e="
                + Uri.encode(EMAIL) + "&securityEmailCode=" + runner.backend.emailCode(EMAIL))).setPackage(runner.app.getPackageName());
        // resolveActivity returns null when no activity declares this link, so this line fails
        // with a NullPointerException. Setting the resolved class makes the intent explicit for
        // runner.start.
        link.setClassName(runner.app, runner.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AppPreferences.setTermsAccepted(runner.app, true);
        Activity startup = runner.start(link);
        TextView getStarted = startup.findViewById(R.id.createAccountButton);
        assertTrue(runner.waitFor(() -> getStarted.isShown() && getStarted.getText().toString().equals(runner.app.getString(R.string.get_started))));
        TextView terms = startup.findViewById(R.id.termsOfServiceTextView);
        // Takes the first URLSpan in the terms text. Indexing [0] throws if the text holds no link
        // at all.
        assertTrue(terms.isShown() && ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0].getURL().endsWith("/terms-of-use/"));
        assertFalse(AppPreferences.hasAcceptedTerms(runner.app));
        AppRunner.tap(getStarted);
        Activity form = runner.follow();
        assertEquals(CreateAccountActivity.class, form.getClass());
        assertEquals("Sam Lee", ((TextView) form.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals(EMAIL, ((TextView) form.findViewById(R.id.emailEditText)).getText().toString());
        ((TextView) form.findViewById(R.id.passwordEditText)).setText("Secret123!");
        AppRunner.tap(form.findViewById(R.id.button_signup_signup));
        assertEquals(OnboardingActivity.class, runner.follow().getClass());
        assertTrue(AppPreferences.hasAcceptedTerms(runner.app));
        assertEquals("Sam", runner.backend.user(EMAIL).get("firstName").getAsString());
    }
}
