package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logged in, the You tab shows the home feed built from the backend's home content: the next
 * appointment, the next to-do and the Pet Care articles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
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
    public void youTabShowsTheHomeFeed() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());
        RecyclerView feed = main.findViewById(R.id.home_recyclerview);

        // rows: next appointment, next to-do, quick actions, Pet Care articles (the feed is scrolled to each)
        assertTrue(AppRunner.visibleText(main), runner.waitForFeed(main, () -> row(feed, 3).contains("Five signs your dog needs a dental")));
        assertTrue(row(feed, 0), row(feed, 0).contains("Vaccination") && row(feed, 0).contains("Riverside Animal Hospital"));
        assertTrue(row(feed, 1), row(feed, 1).contains("Give heartworm pill"));
    }

    /** Scrolls the feed to row [position] and returns its shown text ("" when there is no such row). */
    private String row(RecyclerView feed, int position) {
        if (feed.getAdapter() == null || feed.getAdapter().getItemCount() <= position) return "";
        feed.scrollToPosition(position);
        runner.idle();
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        if (holder == null) return "";
        StringBuilder text = new StringBuilder();
        AppRunner.visibleText(holder.itemView, text);
        return text.toString();
    }
}
