/*
 * Shows one loyalty-points transaction as a centered receipt dialog. A caller builds it with
 * newInstance, which stores the place name and two parcelable loyalty models in the arguments
 * bundle. onViewCreated reads them back under the same keys, binds the views and fills in the
 * business name, point details, point label, points, date and an optional cost row. onResume sizes
 * the window, and onStart reports a screen view and an event carrying the point details, which
 * relies on onViewCreated having already loaded the transaction model earlier in the fragment
 * lifecycle.
 */
package com.galmezo.petpartner.dialogs;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse;
import com.galmezo.petpartner.utils.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoyaltyHistoryReceiptDialogFragment extends DialogFragment {

    private TextView businessNameView;
    private TextView serviceRenderedView;
    private TextView amountView;
    private TextView pointsView;
    private TextView dateView;
    private TextView pointNameLabel;
    private LinearLayout amountContainer;

    private String placeName;
    private UserLoyaltyDataResponse loyaltyData;
    private UserPlaceLoyaltyPointsDataResponse placePointsResponse;

    SimpleDateFormat dateFormat = createDateFormat();

    public LoyaltyHistoryReceiptDialogFragment() {

    }

    /**
     * The three keys written here must match the ones read in onViewCreated; holding the data in
     * the arguments bundle rather than in fields lets it survive the system recreating the
     * fragment.
     */
    public static LoyaltyHistoryReceiptDialogFragment newInstance(UserPlaceLoyaltyPointsDataResponse userPlaceLoyaltyPointsDataResponse, UserLoyaltyDataResponse userLoyaltyData, String placeName) {
        LoyaltyHistoryReceiptDialogFragment fragment = new LoyaltyHistoryReceiptDialogFragment();
        Bundle args = new Bundle();
        args.putString("placeName", placeName);
        args.putParcelable("userLoyaltyData", userLoyaltyData);
        args.putParcelable("userPlaceLoyaltyPointsDataResponse", userPlaceLoyaltyPointsDataResponse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pattern yields an abbreviated month, day, year and 12-hour time with an AM/PM marker;
     * the English locale keeps month names and the marker fixed whatever the device language, and
     * the zone is the device's default at construction.
     */
    private SimpleDateFormat createDateFormat() {
        SimpleDateFormat smf = new SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.ENGLISH);
        smf.setTimeZone(Calendar.getInstance().getTimeZone());
        return smf;
    }

    /**
     * Must run before any setText call in onViewCreated, because all seven view fields start out
     * null.
     */
    private void bindViews(View view) {
        businessNameView = view.findViewById(R.id.receipt_business_name);
        serviceRenderedView = view.findViewById(R.id.receipt_service_rendered);
        amountView = view.findViewById(R.id.loyalty_receipt_amount);
        pointsView = view.findViewById(R.id.loyalty_receipt_points);
        dateView = view.findViewById(R.id.receipt_transaction_date);
        pointNameLabel = view.findViewById(R.id.loyalty_receipt_point_name_label);
        amountContainer = view.findViewById(R.id.receipt_amount_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loyalty_history_receipt_dialog, container, false);
        // The no-title feature has to be requested before the dialog's content is installed, so it
        // is done here during inflation rather than in a later callback.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The dialog takes 85% of the display width, truncated to whole pixels, so a
        // 1080-pixel-wide display gives 918; the height follows the content.
        int width = (int) (size.x * 0.85);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AnalyticsTracker.isEnabled()) {
            AnalyticsTracker.trackScreen(getContext(), getString(R.string.ga_loyalty_history_receipt_screen), null);
            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_loyalty_viewed_action), placePointsResponse.getPointDetails());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        placePointsResponse = getArguments().getParcelable("userPlaceLoyaltyPointsDataResponse");
        loyaltyData = getArguments().getParcelable("userLoyaltyData");
        placeName = getArguments().getString("placeName");

        businessNameView.setText(placeName);
        serviceRenderedView.setText(textOrNotFound(placePointsResponse.getPointDetails()));
        // The label is the place's point name followed by a colon, so a point name of "Stars"
        // shows as "Stars:".
        pointNameLabel.setText(String.format("%s:", loyaltyData.getPlaceLoyalty().getPointName()));
        // Formatting with the default locale renders the digits the way the device's language
        // writes them.
        pointsView.setText(String.format(Locale.getDefault(), "%d", placePointsResponse.getPoints()));
        dateView.setText(dateFormat.format(placePointsResponse.getLoyaltyPointDateTimeCalendar().getTime()));

        // Only a positive cost shows the amount row, so 12.5 renders as "$12.50"; zero or a
        // negative value sets the whole container to GONE, so it takes no space in the layout.
        if (placePointsResponse.getCostAmount() > 0) {
            amountView.setText(String.format(Locale.getDefault(), "$%.2f", placePointsResponse.getCostAmount()));
            amountContainer.setVisibility(View.VISIBLE);
        } else {
            amountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty string falls back to a fixed message, and a whitespace-only string is
     * returned unchanged.
     */
    private String textOrNotFound(String string) {
        if (string == null || string.equals("")) {
            return "Point Details Not Found";
        }
        return string;
    }
}
