package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.FoodActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the You tab's food article, the food survey leads to the food guide, a Learn card opens
 * its article, and an Order & Save card opens the food shop's link.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodGuideTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner(); // the food guide is on by the app's own default
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void surveyThenGuideThenArticleAndOrder() throws Exception {
        Activity main = runner.logInToMain();
        RecyclerView home = main.findViewById(R.id.home_recyclerview);
        // The Pet Care carousel is the feed's last row; its Nutrition chip shows the food article
        assertTrue(AppRunner.visibleText(main), runner.waitForFeed(main, () -> {
            if (home.getAdapter() != null) home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            return AppRunner.childWithText(main.findViewById(R.id.filter), "Nutrition") != null;
        }));
        AppRunner.tap(AppRunner.childWithText(main.findViewById(R.id.filter), "Nutrition"));
        runner.idle();
        View article = AppRunner.childWithText(main.findViewById(R.id.article_card_recyclerview), "Is fresh food right for your pet?");
        assertTrue(text(main.findViewById(R.id.article_card_recyclerview)), article != null);
        AppRunner.tap(article);

        Activity food = runner.follow();
        assertEquals(FoodActivity.class, food.getClass());
        // Survey: pick the current food and continue
        assertTrue(AppRunner.visibleText(food), runner.waitFor(() -> food.findViewById(R.id.kibble) != null));
        AppRunner.tap(food.findViewById(R.id.kibble));
        AppRunner.tap(food.findViewById(R.id.ctaButton));
        runner.idle();

        // Guide, Learn tab: the first card opens its article
        assertTrue(AppRunner.visibleText(food), runner.waitFor(() -> shown(food, R.id.foodArticle1)));
        AppRunner.tap(food.findViewById(R.id.foodArticle1));
        String header = food.getString(R.string.fooHeader1);
        assertTrue(AppRunner.visibleText(food), runner.waitFor(() -> shown(food, R.id.quickBuy) && AppRunner.visibleText(food).contains(header)));

        // Back to the guide, Order & Save tab: a protein card opens the shop's link
        ((androidx.activity.ComponentActivity) food).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppRunner.visibleText(food), runner.waitFor(() -> shown(food, R.id.foodGuideTabLayout)));
        AppRunner.tap(((com.google.android.material.tabs.TabLayout) food.findViewById(R.id.foodGuideTabLayout)).getTabAt(1).view);
        assertTrue(AppRunner.visibleText(food), runner.waitFor(() -> shown(food, R.id.turkey)));
        AppRunner.tap(food.findViewById(R.id.turkey));
        Intent next = runner.nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.tkqlhce.com/click-101505226-15827016", next.getStringExtra("URL"));
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        AppRunner.visibleText(view, out);
        return out.toString();
    }
}
