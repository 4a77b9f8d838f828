package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 63: the loyalty screen shows the clinic's points balance and how many rewards it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyPointsTest {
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
    public void loyaltyScreenShowsPointsAndUnlockedRewards() throws Exception {
        Activity main = runner.logInToMain();
        shadowOf(main).clickMenuItem(R.id.user_messages);
        Activity messages = runner.follow();
        RecyclerView list = messages.findViewById(R.id.recyclerview_messages);
        assertTrue(AppRunner.visibleText(messages), runner.waitFor(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppRunner.visibleText(messages).contains("Your Paw Points are waiting");
        }));

        JoinLoyaltyTest.tapText(messages.getWindow().getDecorView(), "Your Paw Points are waiting"); // the clinic's loyalty message
        runner.follow(); // the clinic, which joins its program
        Activity welcome = runner.follow();

        welcome.findViewById(R.id.dismiss_loyalty_dialog_button).performClick();
        Activity loyalty = runner.follow();
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> { // 100 on joining + 250 earned - 100 redeemed
            String text = AppRunner.visibleText(loyalty);
            return text.contains("250") && text.contains("Paw Points") && text.contains("You have 1 unlocked rewards!");
        }));
    }
}
