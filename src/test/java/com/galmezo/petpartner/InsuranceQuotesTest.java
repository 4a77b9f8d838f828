package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        // before the app first loads the pets, the server changes Biscuit's breed (as another device would)
        String token = JsonParser.parseString(http("POST", "/connect/token", "",
                "grant_type=password&username=demo%40petpartner.example&password=Demo1234%21")).getAsJsonObject().get("access_token").getAsString();
        long user = runner.backend.user("demo@petpartner.example").get("userId").getAsLong();
        for (JsonElement pet : JsonParser.parseString(http("GET", "/api/v2/users/" + user + "/animals/false", token, null)).getAsJsonArray()) {
            JsonObject p = pet.getAsJsonObject();
            if (p.get("firstName").getAsString().equals("Biscuit")) http("PUT", "/api/v2/Animals/" + p.get("animalId").getAsLong(), token, "{\"breed\":\"Wolfhound mix\"}");
        }
        Activity market = openMarket(runner.logInToMain());
        AppRunner.tap(market.findViewById(R.id.button_find_a_quote));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.dialogText().contains("need a little more information")));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> AppRunner.visibleText(market).contains("Pet Insurance for Biscuit")));
        assertTrue(runner.backend.viewedPlans().isEmpty());
        // the owner enters a breed the insurer lists and saves: back on the education screen, the plans are shown
        ((TextView) market.findViewById(R.id.pet_breed_text_input)).setText("Labrador Retriever");
        AppRunner.tap(market.findViewById(R.id.ctaButton));
        assertTrue(AppRunner.visibleText(market), runner.waitFor(() -> shown(market, R.id.button_view_policy)
                && AppRunner.visibleText(market).contains("Biscuit's recommended options")));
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

    private String http(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(runner.backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
