/*
 * Logs in, opens the Providers tab (index 2) and long-presses the first provider row. It confirms
 * the delete dialog, then waits until Barton Hills is gone while Riverside Animal Hospital is
 * still listed.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A long press on a provider in the Providers tab, then Delete, removes it from the list. */
@RunWith(RobolectricTestRunner.class)
public class RemoveProviderTest {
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
    public void removedProviderLeavesTheList() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 2);
        assertTrue(AppRunner.visibleText(main),
                runner.waitFor(() -> AppRunner.visibleText(main).contains("Barton Hills Veterinary Clinic")));

        RecyclerView list = main.findViewById(R.id.recyclerview_providers);
        // getChildAt(0) is the first bound row, which is Barton Hills because of the name order.
        AppRunner.longTap(list.getChildAt(0)); // places are sorted by name: Barton Hills first
        // Idling runs the long press's pending work, so the dialog exists before its text is read.
        runner.idle();
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Remove Barton Hills Veterinary Clinic?"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Riverside must still be listed, so a blank or reloading list cannot pass as a removal.
        boolean gone = runner.waitFor(() -> {
            String text = AppRunner.visibleText(main);
            return !text.contains("Barton Hills") && text.contains("Riverside Animal Hospital");
        });
        assertTrue(AppRunner.visibleText(main), gone);
    }
}
