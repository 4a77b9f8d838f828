/*
 * Drives the article carousel on the home feed. It scrolls the feed to its last row until the
 * category chips appear, taps a chip, and checks which article titles the carousel then lists.
 * Tapping an article without a call to action must start no activity. Tapping one with a link must
 * start WebViewActivity with a URL extra. Every chip tap is followed by runner.idle() before the
 * carousel is read, and nextStarted() is read straight after each article tap.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the You tab, a category chip filters the Pet Care articles, and tapping an article opens it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFilterTest {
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
    public void chipFiltersArticlesAndTapOpensOne() throws Exception {
        Activity main = runner.logInToMain();
        RecyclerView home = main.findViewById(R.id.home_recyclerview);
        // The Pet Care carousel is the feed's last row: scroll down to it
        assertTrue(AppRunner.visibleText(main), runner.waitForFeed(main, () -> {
            // The scroll sits inside the wait condition, so it is repeated on each check while the
            // feed fills. The null check skips scrolling until the feed has an adapter.
            if (home.getAdapter() != null) home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            return AppRunner.childWithText(main.findViewById(R.id.filter), "Wellness") != null;
        }));

        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.filter), "Wellness"));
        runner.idle();
        // Only the carousel's text is read, not the whole screen, so the two assertions see just
        // the filtered cards.
        String shown = text(main.findViewById(R.id.article_card_recyclerview));
        assertTrue(shown, shown.contains("Five signs your dog needs a dental"));
        assertFalse(shown, shown.contains("Cat nutrition basics"));

        // Nutrition's first article, without a CTA, takes the dental article's card and opens nothing
        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.filter), "Nutrition"));
        runner.idle();
        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.article_card_recyclerview), "Cat nutrition basics"));
        // Null here means the tap on an article without a call to action started no activity.
        assertNull(runner.nextStarted());

        // Going back to All brings the dental article back into the carousel so its card can be
        // tapped.
        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.filter), "All"));
        runner.idle();

        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.article_card_recyclerview), "Five signs your dog needs a dental"));
        Intent next = runner.nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("URL"), next.getStringExtra("URL").startsWith("https://content.example/articles/dog-dental"));
    }

    /**
     * Gathers the visible text under one view into a string, using the builder form of
     * AppRunner.visibleText.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        AppRunner.visibleText(view, out);
        return out.toString();
    }
}
