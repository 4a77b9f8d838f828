package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a login, the Pets tab lists the user's pets from the backend. */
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

    /** The Pets tab's to-do banner comes in 2 s after the tab opens, and No puts it away. */
    @Test
    public void toDoBannerNoPutsItAway() throws Exception {
        Activity main = runner.logInToMain();
        View banner = bannerComesIn(main);
        AppRunner.tap(AppRunner.withText(banner, "No"));
        assertTrue(runner.waitFor(() -> shownHeight(main, banner) == 0));
    }

    /** The banner's Yes opens a new to-do named "Give my pet medication" and puts the banner away for good. */
    @Test
    public void toDoBannerYesOpensMedicationToDo() throws Exception {
        Activity main = runner.logInToMain();
        View banner = bannerComesIn(main);
        AppRunner.tap(AppRunner.withText(banner, "Yes"));
        Activity create = runner.follow();
        assertEquals("Give my pet medication", ((TextView) create.findViewById(R.id.reminderNameEditText)).getText().toString());
        assertTrue(runner.waitFor(() -> shownHeight(main, banner) == 0));

        runner.launch();
        Activity again = runner.follow();
        runner.openTab(again, 1);
        View hidden = again.findViewById(R.id.insurance_banner);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(runner.waitFor(1000, () -> shownHeight(again, hidden) > 0));
    }

    /** Opens the Pets tab: no banner at first, then the to-do banner whole, 2 s after; returns it. */
    private View bannerComesIn(Activity main) {
        runner.openTab(main, 1);
        long opened = SystemClock.uptimeMillis();
        View banner = main.findViewById(R.id.insurance_banner);
        assertTrue(runner.waitFor(() -> banner.getHeight() > 0 && shownHeight(main, banner) == banner.getHeight()));
        assertTrue(SystemClock.uptimeMillis() - opened >= 2000);
        assertTrue(AppRunner.visibleText(main).contains("Does your pet take medication?"));
        return banner;
    }

    /**
     * Pixels of [view]'s height that show in [activity]'s window once a frame is drawn: Robolectric
     * draws none itself, and MotionLayout moves its views as it draws.
     */
    private static int shownHeight(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown) ? shown.height() : 0;
    }
}
