package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pet card's insurance link opens the market's education screen; Find a quote matches the pet's breed, lists priced plans (POST Breeds/Search, POST CoverageOptions) with help (FAQs), opens a plan's details, a filter there re-prices the plan (POST CoverageOptions/Viewed), and Insure gets a quote (POST Quotes) and opens the insurer's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InsuranceQuotesTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // the Remote Config console keeps insurance on and turns the guide off
        FirebaseRemoteConfig.publish(Map.of("enable_insurance", 1L, "enable_insurance_guide", 0L));
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void quotesAndPolicyDetails() throws Exception {
        Activity market = openMarket(runner.logInToMain());
        AppRunner.tap(market.findViewById(R.id.button_find_a_quote));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> shown(market, R.id.button_view_policy)));
        String quotes = AppRunner.visibleText(market);
        assertTrue(quotes, quotes.contains("Biscuit's recommended options") && quotes.contains("$"));
        long biscuit = market.getIntent().getLongExtra("petId", 0); // the matched breed was saved on the pet (PUT Animals/{id})
        assertTrue(String.valueOf(runner.backend.pet(biscuit)), runner.waitFor(() -> String.valueOf(runner.backend.pet(biscuit).get("animalInsuranceDetail")).contains("Labrador Retriever")));
        String price = ((TextView) market.findViewById(R.id.monthly_quote_price)).getText().toString(); // the first (cheapest) plan's premium
        AppRunner.tap(market.findViewById(R.id.faq_button)); // help: the FAQs sheet, whose "helpful" answer thanks the owner
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.helpfulButton) != null));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.helpfulButton));
        assertEquals(market.getString(R.string.thank_you_for_your_feedback), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.tap(market.findViewById(R.id.button_view_policy));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.visibleText(market).contains("Accidents and illnesses")
                && AppRunner.visibleText(market).contains(price)));
        assertTrue(runner.waitFor(() -> runner.backend.viewedPlans().toString().contains("PB-AI-500-80"))); // POST CoverageOptions/Viewed
        // filter this provider's plans to a $250 deductible at 90%: the details show the matching plan
        AppRunner.tap(market.findViewById(R.id.filter_pricing_policy_details_button));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> shown(market, R.id.apply_filter)));
        ((TextView) market.findViewById(R.id.text_input_deductible)).setText("$250");
        ((TextView) market.findViewById(R.id.text_input_reimbursement)).setText("90%");
        ((TextView) market.findViewById(R.id.text_input_annual_coverage)).setText("");
        AppRunner.tap(market.findViewById(R.id.apply_filter));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> market.findViewById(R.id.apply_filter) == null
                && AppRunner.visibleText(market).contains("$250") && AppRunner.visibleText(market).contains("90%")));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.visibleText(market).contains("Exam fees")
                && !AppRunner.visibleText(market).contains("Emergency care"))); // its coverage page, not the last plan's
        assertTrue(runner.waitFor(() -> runner.backend.viewedPlans().toString().contains("PB-AI-250-90")));
        // Insure Biscuit: the server makes a quote for this plan, pet and applicant, and the app opens the insurer's page with it
        AppRunner.tap(market.findViewById(R.id.button_insure_pet_policy_details));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> !runner.backend.quotes().isEmpty()));
        JsonObject quote = runner.backend.quotes().get(0), request = quote.getAsJsonObject("_request");
        assertEquals(request.toString(), "PB-AI-250-90", request.get("ExternalPolicyId").getAsString());
        assertEquals(biscuit, request.getAsJsonObject("petDetails").get("animalID").getAsLong());
        assertEquals("demo@petpartner.example", request.getAsJsonObject("applicantDetails").get("email").getAsString());
        Activity insurer = runner.follow();
        assertEquals(WebViewActivity.class, insurer.getClass());
        assertEquals(quote.get("url").getAsString(), insurer.getIntent().getStringExtra("URL"));
    }

    /** An insurance breed the insurer does not know (POST Breeds/Search finds none) asks for more details and opens Edit details instead of pricing plans; saving a listed breed there shows the plans. */
    @Test
    public void unknownBreedAsksForDetails() throws Exception {
        Activity market = openEditDetails();
        assertTrue(runner.backend.viewedPlans().isEmpty());
        // the owner enters a breed the insurer lists and saves: back on the education screen, the plans are shown
        ((TextView) market.findViewById(R.id.pet_breed_text_input)).setText("Labrador Retriever");
        AppRunner.tap(market.findViewById(R.id.ctaButton));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> shown(market, R.id.button_view_policy)
                && AppRunner.visibleText(market).contains("Biscuit's recommended options")));
    }

    /** In Edit details' breed sheet, a breed picked just as the user leaves the app (the sheet closes 300 ms after the pick) is kept, and the sheet is gone on return. */
    @Test
    public void breedPickedAsTheAppIsLeftIsKept() throws Exception {
        Activity market = openEditDetails();
        AppRunner.tap(market.findViewById(R.id.pet_breed_text_input));
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.breedPickerRecyclerView) != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.breedTextInputEditText)).setText("Labrador");
        RecyclerView breeds = sheet.findViewById(R.id.breedPickerRecyclerView);
        assertTrue(runner.waitFor(() -> AppRunner.childWithText(breeds, "Labrador Retriever") != null));
        AppRunner.tap(AppRunner.childWithText(breeds, "Labrador Retriever"));
        runner.leaveAndComeBack(1000);
        assertEquals("Labrador Retriever", ((TextView) market.findViewById(R.id.pet_breed_text_input)).getText().toString());
        assertFalse(sheet.isShowing());
    }

    /** Closing the plans offers Leave or Create a to-do, and nothing else; Create a to-do makes Biscuit's to-do on the server and closes the market. */
    @Test
    public void exitCreatesToDo() throws Exception {
        Activity market = openMarket(runner.logInToMain());
        AppRunner.tap(market.findViewById(R.id.button_find_a_quote));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> shown(market, R.id.close_pricing_quotes)));
        AppRunner.tap(market.findViewById(R.id.close_pricing_quotes));
        String exit = AppRunner.dialogText();
        assertTrue(exit, exit.contains("Leave") && exit.contains("Create a to-do") && !exit.contains("Cancel"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.secondary_button));
        assertTrue(runner.waitFor(market::isFinishing));
        assertEquals(market.getString(R.string.reminder_successfully_created), ShadowToast.getTextOfLatestToast());
    }

    /** Pets tab, Biscuit's insurance link: the market opens on its education screen. */
    private Activity openMarket(Activity main) throws Exception {
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petCardInsurance));
        Activity market = runner.follow();
        assertEquals(InsuranceMarketActivity.class, market.getClass());
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.visibleText(market).contains("Pet insurance for Biscuit")));
        return market;
    }

    /** Biscuit's breed is one the insurer does not know: Find a quote asks for more details, and OK there opens Edit details. */
    private Activity openEditDetails() throws Exception {
        // before the app first loads the pets, the server changes Biscuit's breed (as another device would)
        runner.asOtherDevice("PUT", "/api/v2/Animals/" + runner.petId("Biscuit"), "{\"breed\":\"Wolfhound mix\"}");
        Activity market = openMarket(runner.logInToMain());
        AppRunner.tap(market.findViewById(R.id.button_find_a_quote));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.dialogText().contains("need a little more information")));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.visibleText(market).contains("Pet Insurance for Biscuit")));
        return market;
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
