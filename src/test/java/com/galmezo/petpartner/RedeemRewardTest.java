package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.LoyaltyRewardActivity;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An unlocked reward on the loyalty screen is shared as a screenshot and redeemed by booking it at the clinic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the rewards list under the clinic header
public class RedeemRewardTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** From the app's start: log in, open Riverside's loyalty message, join, and reach LoyaltyActivity. */
    static Activity openLoyalty(AppRunner runner) throws Exception {
        tapLoyaltyMessage(runner);
        runner.follow(); // the clinic, which joins its program
        Activity welcome = runner.follow();
        AppRunner.tap(welcome.findViewById(R.id.dismiss_loyalty_dialog_button));
        return runner.follow();
    }

    /** From the app's start: log in, open the messages and tap Riverside's loyalty message. */
    static void tapLoyaltyMessage(AppRunner runner) throws Exception {
        Activity main = runner.logInToMain();
        AppRunner.tap(main.findViewById(R.id.user_messages));
        Activity messages = runner.follow();
        RecyclerView list = messages.findViewById(R.id.recyclerview_messages);
        assertTrue(AppRunner.visibleText(messages), runner.waitFor(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppRunner.visibleText(messages).contains("Your Paw Points are waiting");
        }));
        JoinLoyaltyTest.tapText(messages.getWindow().getDecorView(), "Your Paw Points are waiting");
    }

    @Test
    public void unlockedRewardIsSharedAndBooksAnAppointment() throws Exception {
        Activity loyalty = openLoyalty(runner);
        RecyclerView rewards = loyalty.findViewById(R.id.loyalty_rewards_list);
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> {
            if (rewards.getAdapter() != null && rewards.getAdapter().getItemCount() > 0) rewards.scrollToPosition(rewards.getAdapter().getItemCount() - 1); // scroll down the rewards
            return AppRunner.visibleText(loyalty).contains("Free nail trim");
        }));

        JoinLoyaltyTest.tapText(loyalty.getWindow().getDecorView(), "Free nail trim");
        Activity reward = runner.follow();
        assertEquals(LoyaltyRewardActivity.class, reward.getClass());

        // Share: the toolbar's share action sends a screenshot of the reward through a chooser
        assertTrue(runner.waitFor(() -> reward.findViewById(R.id.action_share_loyalty_reward) != null));
        AppRunner.tap(reward.findViewById(R.id.action_share_loyalty_reward));
        Intent chooser = shadowOf(reward).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = reward.getContentResolver().openInputStream(image)) {
            assertTrue(in.read() == 0xFF && in.read() == 0xD8); // a JPEG
        }

        AppRunner.tap(reward.findViewById(R.id.button)); // Redeem reward
        Intent[] next = new Intent[1];
        assertTrue(runner.waitFor(() -> (next[0] = runner.nextStarted()) != null));
        assertEquals(AppointmentRequestActivity.class.getName(), next[0].getComponent().getClassName());
        // The request form opens with the reward in its notes
        Activity request = runner.start(next[0]);
        assertTrue(AppRunner.visibleText(request), runner.waitFor(() -> AppRunner.visibleText(request).contains("Reward: Free nail trim")));
    }
}
