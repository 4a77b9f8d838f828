package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.view.activities.CheckEmailActivity;
import com.galmezo.petpartner.view.activities.CreateAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.util.ArrayList;
import java.util.List;

/** From the welcome screen, Create account with name, email and password; the server holds a pending registration and the app asks the user to check their email; an email that already has an account is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    static final String EMAIL = "alex.morgan@example.com";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** Launch, tap Create account on the welcome screen, fill in the form and submit it; returns the next screen. */
    static Activity signUp(AppRunner runner) throws Exception {
        submitForm(runner, EMAIL, "Secret123!");
        return runner.follow();
    }

    /** Launch, tap Create account, fill in the form with this email and password and submit it; returns the form. */
    static Activity submitForm(AppRunner runner, String email, String password) throws Exception {
        runner.launch();
        Activity startup = runner.follow();
        View create = startup.findViewById(R.id.createAccountButton);
        assertTrue(runner.waitFor(create::isShown));
        AppRunner.tap(create);
        Activity form = runner.follow();
        assertEquals(CreateAccountActivity.class, form.getClass());
        ((TextView) form.findViewById(R.id.nameEditText)).setText("Alex Morgan");
        ((TextView) form.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) form.findViewById(R.id.passwordEditText)).setText(password);
        AppRunner.tap(form.findViewById(R.id.button_signup_signup));
        return form;
    }

    /** Opens the link of the verification email, as tapping it in a mail app would; returns the screen it leads to. */
    static Activity openEmailLink(AppRunner runner) throws Exception {
        String code = runner.backend.emailCode(EMAIL);
        assertNotNull(code);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("petpartner://open?deeplink=autologin&userType=4&fn=Alex&ln=Morgan&e="
                + Uri.encode(EMAIL) + "&securityEmailCode=" + code)).setPackage(runner.app.getPackageName());
        link.setClassName(runner.app, runner.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        runner.start(link); // email verification is on by the app's own default
        return runner.follow();
    }

    /** The texts shown by a Compose screen, one a line (merged, as a screen reader reads them). */
    static String composeText(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (SemanticsNode node : composeNodes(activity)) {
            List<?> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (texts != null) for (Object t : texts) out.append(t).append('\n');
        }
        return out.toString();
    }

    /** Taps the clickable Compose element that shows the given text. */
    static void tapCompose(AppRunner runner, Activity activity, String text) {
        for (SemanticsNode node : composeNodes(activity)) {
            List<?> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>> click =
                    SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (texts != null && click != null && texts.toString().contains(text)) {
                click.getAction().invoke();
                runner.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    private static List<SemanticsNode> composeNodes(Activity activity) {
        List<SemanticsNode> nodes = new ArrayList<>();
        collect(root(activity.getWindow().getDecorView()).getSemanticsOwner().getRootSemanticsNode(), nodes);
        return nodes;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) collect(child, out);
    }

    private static RootForTest root(View view) {
        if (view instanceof RootForTest) return (RootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RootForTest r = root(((ViewGroup) view).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void createAccountRegistersAPendingUserAndAsksToCheckEmail() throws Exception {
        Activity next = signUp(runner);
        assertEquals(CheckEmailActivity.class, next.getClass());
        assertNotNull(runner.backend.emailCode(EMAIL));
    }

    @Test
    public void anEmailThatAlreadyHasAnAccountIsRefused() throws Exception {
        Activity form = submitForm(runner, "demo@petpartner.example", "Secret123!");
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains(runner.app.getString(R.string.email_verification_user_exists))));
        assertNull(runner.nextStarted());
        assertFalse(form.isFinishing());
    }

    /** Fingerprint sign-in was left on (app data restored onto a phone with no fingerprint sensor): the form still registers the account. */
    @Test
    public void aStoredFingerprintChoiceOnAPhoneWithoutASensorStillSignsUp() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(runner.app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        SharedPreferencesUtil.INSTANCE.setBiometricsEnabled(runner.app, true);
        Activity next = signUp(runner);
        assertEquals(CheckEmailActivity.class, next.getClass());
        assertNotNull(runner.backend.emailCode(EMAIL));
    }

    /** A password without a capital or a symbol is refused, and the message names what the check needs. */
    @Test
    public void aWeakPasswordIsRefusedWithTheRulesTheAppChecks() throws Exception {
        submitForm(runner, EMAIL, "secret123");
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("an uppercase letter, a number and a symbol")));
        assertNull(runner.backend.emailCode(EMAIL));
    }
}
