/*
 * Walks the in-app rating prompt on the main screen. The first answer changes its question, and
 * the second opens a view intent whose data ends with the app's own package id. The prompt then
 * thanks the user and hides, and a fresh launch must not show it again.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen asks for a rating; "Yes!" then "Sure" opens the store page, and the prompt is not shown again. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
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
     * Depth-first search for the first Button under the view whose label equals the text exactly;
     * it returns null when nothing matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void ratingOpensStoreOnce() throws Exception {
        Activity main = runner.logInToMain();
        View prompt = main.findViewById(R.id.prompt_view);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Enjoying the app?")));

        AppRunner.tap(button(prompt, "Yes!"));
        assertTrue(AppRunner.visibleText(main), AppRunner.visibleText(main).contains("Would you mind rating us on Google Play?"));
        AppRunner.tap(button(prompt, "Sure"));
        Intent store = runner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is matched only on its ending, id= followed by the package name, so the
        // rest of the address is not checked.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + runner.app.getPackageName()));
        // the prompt thanks the user and fades out (Robolectric runs the fade at once), giving its space back
        assertTrue(AppRunner.withText(prompt, "Thanks for your feedback!") != null);
        assertFalse(prompt.isShown());

        // A second launch from scratch must keep the prompt hidden, so the answer has to persist
        // across starts.
        runner.launch();
        Activity again = runner.follow();
        runner.idle();
        assertFalse(again.findViewById(R.id.prompt_view).isShown());
    }
}
