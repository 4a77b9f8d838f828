package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: after a login, the Pets tab lists the user's pets from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PetsTest {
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
    public void petsTabListsMyPets() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 1);
        boolean shown = runner.waitFor(() -> {
            String text = AppRunner.visibleText(main);
            return text.contains("Biscuit") && text.contains("Miso");
        });
        assertTrue(AppRunner.visibleText(main), shown);
    }
}
