package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galmezo.petpartner.view.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → Privacy policy shows the page in the web view; a link to a domain not on the trusted list is not followed. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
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
    public void privacyPolicyLoadsAndUntrustedLinkStays() throws Exception {
        AppRunner.tap(runner.logInToMain().findViewById(R.id.user_settings));
        AppRunner.tap(runner.follow().findViewById(R.id.privacyPolicyButton));
        Activity web = runner.follow();
        assertEquals(WebViewActivity.class, web.getClass());
        WebView view = web.findViewById(R.id.fullscreen_web_view);
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://company.example/privacy-policy/") && page.contains("source=android"));

        // The trusted list (remote config) is empty by default, so a tapped link leaves the page as it is.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/offer"));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}
