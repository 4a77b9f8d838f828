/*
 * Opens the messages screen from the main screen, deletes one message through a long press and the
 * confirming dialog, then checks that its row is gone, that no toast appeared and that another
 * message is still listed.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.view.tabs.MessagesFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A long press on a message and Delete removes it (DELETE on the backend) from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessageTest {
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
    public void longPressDeleteRemovesMessage() throws Exception {
        Activity main = runner.logInToMain();
        AppRunner.tap(main.findViewById(R.id.user_messages));
        Activity messages = runner.follow();
        assertEquals(MessagesFragmentActivity.class, messages.getClass());
        RecyclerView list = messages.findViewById(R.id.recyclerview_messages);
        assertTrue(runner.waitFor(() -> AppRunner.childWithText(list, "Heartworm season is here") != null));

        AppRunner.longTap(AppRunner.childWithText(list, "Heartworm season is here"));
        runner.idle();
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Heartworm season is here"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The row goes at once; a failed DELETE would fetch the list again and toast an error.
        SwipeRefreshLayout swipe = messages.findViewById(R.id.activity_messages_swipe_to_refresh);
        // The result of this wait is not checked: the list may never start refreshing, so this
        // only lets a refetch finish before the rows are read.
        runner.waitFor(() -> !swipe.isRefreshing());
        boolean gone = AppRunner.childWithText(list, "Heartworm season is here") == null;
        // A null latest toast means no error message was shown at any point in the test.
        assertNull(ShadowToast.getTextOfLatestToast());
        String text = AppRunner.visibleText(messages);
        // The other message still being listed keeps an emptied or unloaded list from passing as a
        // successful delete.
        assertTrue(text, gone && text.contains("Welcome to Riverside Animal Hospital"));
    }
}
