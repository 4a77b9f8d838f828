/*
 * Drives the app from the main screen through settings and the Contact us screen to the support
 * screen, then to the web view, checking each screen's class on the way and finally the address
 * the web view last loaded. A fresh AppRunner is made before each test and closed after it.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galmezo.petpartner.view.activities.ContactSupportActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → Contact us → Contact support opens the help centre in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {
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
    public void contactSupportOpensHelpCentre() throws Exception {
        AppRunner.tap(runner.logInToMain().findViewById(R.id.user_settings));
        AppRunner.tap(runner.follow().findViewById(R.id.contactUsButton));
        Activity support = runner.follow();
        assertEquals(ContactSupportActivity.class, support.getClass());

        AppRunner.tap(support.findViewById(R.id.card_contact_support));
        Activity web = runner.follow();
        assertEquals(WebViewActivity.class, web.getClass());
        // Robolectric's WebView shadow records the last URL handed to the view, so no network is
        // needed; only the prefix is compared, so anything after it still passes.
        String url = shadowOf((WebView) web.findViewById(R.id.fullscreen_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://help.example/hc/en-us/categories/mobile-app-users"));
    }
}
