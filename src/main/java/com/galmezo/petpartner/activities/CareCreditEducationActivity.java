/*
 * Shows one of three fixed texts about paying for pet care over time, picked by an index passed in
 * the launching intent. It logs analytics when the screen is shown and when the apply button is
 * tapped, then hands off to the apply flow. onCreate reads the extras, picks the enum constant and
 * fills the views through populateContent. The place id and apply-now origin key that onCreate
 * stores in fields are read again by onViewClicked, which the binding class calls on a debounced
 * click.
 */
package com.galmezo.petpartner.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.CareCreditNavigator;

public class CareCreditEducationActivity extends PetPartnerActivity {
    @BindView(R.id.care_credit_education_headline)
    AppCompatTextView careCreditEducationHeadline;

    @BindView(R.id.care_credit_education_body)
    AppCompatTextView careCreditEducationBody;

    @BindView(R.id.care_credit_education_footer)
    AppCompatTextView careCreditEducationFooter;

    @BindView(R.id.care_credit_education_apply_button)
    AppCompatButton careCreditEducationApplyButton;

    /**
     * Set in onCreate and read by onViewClicked; they stay 0 and empty when the intent carries no
     * extras.
     */
    long placeId = 0;
    String applyNowEventOriginKey = "";

    /**
     * Constant order matters because onCreate picks a constant by its ordinal: 0 is the default
     * text, 1 illness, injury and surgery, and 2 dental. Reordering would change what every caller
     * sees.
     */
    public enum EducationContent {
        CARE_CREDIT_DEFAULT(
                "Be ready with an easy way to pay at every visit.",
                "CareCredit gives you a dedicated way to pay for a Lifetime of Care™",
                "With the CareCredit health and pet care credit card, you’re financially prepared to provide the care your pet needs to enjoy a long, healthy life. From routine to unexpected, medications to nutrition, CareCredit lets you pay over time in monthly payments that fit your budget.*",
                "*Subject to credit approval. Minimum monthly payments required."),
        CARE_CREDIT_ILLNESS_INJURY_SURGERY(
                "Be ready with an easy way to pay for illness, injury & surgery.",
                "A dedicated way to pay for illness, injury & surgery.",
                "Over your pet’s lifetime, the unexpected is going to happen whether it’s a laceration that needs stitches, a GI condition or surgery to remove a sock. With the CareCredit health and pet care credit card, you’re prepared with an easy way to pay for the surprises life can bring.*",
                "*Subject to credit approval. Minimum monthly payments required."),
        CARE_CREDIT_DENTAL(
                "Be ready with an easy way to pay for dental care.",
                "A dedicated way to pay for a lifetime of dental care.",
                "Oral health is essential to helping your pet live a long, healthy life. With the CareCredit health and pet care credit card, you’re ready with an easy way to pay over time* for all types of dental care including annual cleanings, extractions and oral health treats and nutrition.*",
                "*Subject to credit approval. Minimum monthly payments required.");

        private String tagline;
        private String headline;
        private String body;
        private String footer;

        EducationContent(String tagline, String headline, String body, String footer) {
            this.tagline = tagline;
            this.headline = headline;
            this.body = body;
            this.footer = footer;
        }

        public String getTagline() {
            return tagline;
        }

        public String getBody() {
            return body;
        }

        public String getFooter() {
            return footer;
        }

        public String getHeadline() {
            return headline;
        }
    }

    /**
     * Writes headline, body and footer; the tagline is not shown here. Each view is null-checked,
     * so an absent view skips its text instead of throwing.
     */
    private void populateContent(EducationContent content) {
        if (careCreditEducationHeadline != null) {
            careCreditEducationHeadline.setText(content.getHeadline());
        }

        if (careCreditEducationBody != null) {
            careCreditEducationBody.setText(content.getBody());
        }

        if (careCreditEducationFooter != null) {
            careCreditEducationFooter.setText(content.getFooter());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_credit_education_layout);
        // Binding must follow setContentView so the views exist, and must precede populateContent,
        // which writes to them.
        ButterKnife.bind(this);
        EducationContent content = EducationContent.CARE_CREDIT_DEFAULT;
        String educationEventOriginKey = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key reads as 0, which selects the default content. Any value outside 0 to
            // 2 makes the array lookup below throw ArrayIndexOutOfBoundsException.
            int contentReason = bundle.getInt("appointmentReasons");
            placeId = bundle.getLong("placeId");
            content = EducationContent.values()[contentReason];
            // getString returns null for a missing key, which is why both origin keys are
            // null-checked before they are logged.
            educationEventOriginKey = bundle.getString("educationEventOriginKey");
            applyNowEventOriginKey = bundle.getString("applyNowEventOriginKey");
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.y(true);
        }

        populateContent(content);

        // The show event is always logged, and the origin-specific event below only when the
        // caller supplied a non-empty key. For example, a null key logs just this event and the
        // enter event.
        AnalyticsTracker.logEvent(
                "cc_Show_Education",
                "placeId",
                Long.toString(placeId));

        if (educationEventOriginKey != null && !educationEventOriginKey.isEmpty()) {
            AnalyticsTracker.logEvent(
                    educationEventOriginKey,
                    "placeId",
                    Long.toString(placeId));
        }

        AnalyticsTracker.logEvent("enter_carecredit","","");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen rather than opening a parent screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No ids are given here; the binding class attaches this handler to the apply button. It logs
     * the tap and the optional origin event with the stored place id, then opens the apply flow.
     */
    @OnClick
    public void onViewClicked() {
        AnalyticsTracker.logEvent(
                "cc_Tap_ApplyNow",
                "placeId",
                Long.toString(placeId));

        if (applyNowEventOriginKey != null && !applyNowEventOriginKey.isEmpty()) {
            AnalyticsTracker.logEvent(
                    applyNowEventOriginKey,
                    "placeId",
                    Long.toString(placeId));
        }

        CareCreditNavigator.openApplyNow(getApplicationContext(),placeId);
    }
}
