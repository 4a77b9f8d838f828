package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galmezo.petpartner.view.activities.CareCreditEducationActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A clinic's CareCredit link opens the CareCredit screen; Check now posts the application form in the app's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // clinic cards list their services; Riverside's card fits whole
public class CareCreditTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // the Remote Config console keeps CareCredit on and trusts its site
        FirebaseRemoteConfig.publish(Map.of("enable_care_credit", 1L, "trusted_domains_config",
                "{\"domainValidation\": true, \"trustedDomains\": [{\"domain\": \"etail.mysynchrony.com\"}]}"));
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void checkNowPostsTheApplicationForm() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 2);
        android.view.View[] link = new android.view.View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> (link[0] = shown(main.getWindow().getDecorView(), R.id.care_credit_linear_layout)) != null));
        AppRunner.tap(link[0]); // Riverside Animal Hospital offers CareCredit
        Activity education = runner.follow();
        assertEquals(CareCreditEducationActivity.class, education.getClass());

        AppRunner.tap(education.findViewById(R.id.button));
        Intent[] web = new Intent[1];
        assertTrue(runner.waitFor(() -> (web[0] = runner.nextStarted()) != null));
        assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        assertEquals("https://etail.mysynchrony.com/eapply/eapply.action", web[0].getStringExtra("URL"));
        assertTrue(new String(web[0].getByteArrayExtra("formData")).contains("client=101"));
    }

    /** The shown view with the id (the clinic cards without CareCredit hide theirs), or null. */
    private static android.view.View shown(android.view.View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = shown(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
