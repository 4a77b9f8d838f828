/*
 * Lets the user pick one or more services offered by a place as appointment reasons, then returns
 * them to the caller. onCreate reads the previously selected names and a place id from the extras,
 * loads the place, and builds a multiple-choice list sorted by display order and then by type.
 * Rows whose names appear in the previous selection start checked. Each check change re-runs
 * updateSubmitState, which enables submit only while at least one row is checked. Submitting puts
 * the checked services, their names joined with ", " and two flags into the result intent, then
 * finishes.
 */
package com.galmezo.petpartner.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.db.place.ProviderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a0.ContextColorCompat;
import w9.ProviderServicesAdapter;

public class AppointmentReasonsActivity extends PetPartnerActivity {

    private ArrayList<ProviderService> providerServices = null;
    private ProviderServicesAdapter reasonsAdapter = null;
    private ListView reasonsListView = null;
    private TextView submitButton;

    /**
     * Names from the caller, separated by ", " and matched by exact name. It becomes null if the
     * extras lack the key, and setupReasonsList treats null like empty.
     */
    private String selectedReasons = "";
    /**
     * -1 means no place was given, so place stays null and the list stays empty.
     */
    private long placeId = -1;
    private Place place = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment_reasons_screen);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedReasons = bundle.getString("selectedReasons");
            placeId = bundle.getLong("placeId", -1);
            if (placeId > 0) {
                place = (Place) appDatabase.fetchObjectById(new Place(), placeId);
            }
        }

        setupReasonsList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSubmitClicked(View view) {
        submitSelectedReasons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateSubmitState() {
        if (reasonsListView == null) {
            return;
        }

        // Unchecked positions can remain in this array with a false value, so the loop scans the
        // values rather than relying on size.
        SparseBooleanArray checkedItems = reasonsListView.getCheckedItemPositions();
        if (checkedItems == null) {
            setSubmitEnabled(false);
            return;
        }
        boolean isChecked = false;

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                isChecked = true;
                break;
            }
        }

        setSubmitEnabled(isChecked);
    }

    private void setSubmitEnabled(boolean isEnabled) {
        if (submitButton != null) {
            submitButton.setEnabled(isEnabled);

            // Add Background Color
            submitButton.setBackgroundColor(ContextColorCompat.getColor(this, isEnabled ? R.color.main_cta : R.color.main_disabled));
        }
    }

    private void setupReasonsList() {
        submitButton = findViewById(R.id.submit_appointment_reasons);
        // The listener is attached before the early returns. With no services the list never gets
        // a choice mode, so getCheckedItemPositions yields null and submitting does nothing.
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        // Prevents building the list a second time.
        if (reasonsListView != null) {
            return;
        }

        reasonsListView = findViewById(R.id.appointment_reasons_listview);
        if (place == null || place.providerServices == null || place.providerServices.size() == 0) {
            return;
        }

        providerServices = place.providerServices;

        reasonsAdapter = new ProviderServicesAdapter(this, R.layout.providerservices_list_item, providerServices, new ProviderServicesAdapter.OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(int position, boolean selected) {
                // The adapter passes the row's previous state, so setting the opposite toggles the
                // check.
                reasonsListView.setItemChecked( position, !selected );
                updateSubmitState();
            }
        });

        reasonsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        reasonsListView.setAdapter(reasonsAdapter);

        // Sort the provider services based on the displayOrder, then the type
        reasonsAdapter.sort(AppointmentReasonsActivity::compareProviderServices);

        if (TextUtils.isEmpty(selectedReasons)) {
            updateSubmitState();
            return;
        }

        List<String> selectedReasonList = new ArrayList<>();
        if (selectedReasons != null && !selectedReasons.isEmpty()) {
            // For example, "Exam, Vaccines" becomes ["Exam", "Vaccines"].
            selectedReasonList = Arrays.asList(selectedReasons.split(", "));
        }

        for (int i = 0; i < reasonsListView.getCount(); i++) {
            ProviderService reason = (ProviderService) reasonsListView.getItemAtPosition(i);
            if (selectedReasonList.contains(reason.name)) {
                reasonsListView.setItemChecked(i, true);
            }
        }

        updateSubmitState();
    }

    /**
     * Orders by ascending displayOrder and breaks ties by the ordinal of type. For example, orders
     * 2 and 5 give -1, and equal orders with type ordinals 1 and 0 give 1.
     */
    private static int compareProviderServices(ProviderService providerService1, ProviderService providerService2) {
        int displayOrder1 = providerService1.displayOrder;
        int displayOrder2 = providerService2.displayOrder;

        if (displayOrder1 < displayOrder2) {
            return -1;
        }

        if (displayOrder1 > displayOrder2) {
            return 1;
        }

        // displayOrder1 == displayOrder2
        int typeOrder1 = providerService1.type.ordinal();
        int typeOrder2 = providerService2.type.ordinal();

        if (typeOrder1 < typeOrder2) {
            return -1;
        }
        if (typeOrder1 > typeOrder2) {
            return 1;
        }
        return 0;
    }

    private void submitSelectedReasons() {
        if (reasonsListView == null) {
            return;
        }
        SparseBooleanArray checkedItems = reasonsListView.getCheckedItemPositions();
        if (checkedItems == null) {
            return;
        }

        Intent intent = new Intent();
        String commaSeperatedString = "";

        ArrayList<ProviderService> selectedProviderServices = new ArrayList<ProviderService>();
        boolean requiresDurationSubSelected = false;
        boolean areVetstoriaServicesSelected = false;

        // Keys are list positions and read the sorted adapter items. Names are joined in position
        // order, so checked rows "Exam" then "Vaccines" give "Exam, Vaccines".
        for (int i = 0; i < checkedItems.size(); i++) {
            int key = checkedItems.keyAt(i);
            if (checkedItems.valueAt(i)) {
                ProviderService selectedReason = reasonsAdapter.getItem(key);
                if (commaSeperatedString.length() == 0) {
                    commaSeperatedString = selectedReason.name;
                } else {
                    commaSeperatedString = commaSeperatedString + ", " + selectedReason.name;
                }
                // Each flag becomes true if any checked service has the matching property.
                if (selectedReason.requiresDuration) {
                    requiresDurationSubSelected = true;
                }

                if (selectedReason.isVetstoriaEnabled) {
                    areVetstoriaServicesSelected = true;
                }

                selectedProviderServices.add(selectedReason);
            }
        }

        // Add the list of parcelable provider services as extras to intent
        Bundle resultExtras = new Bundle();
        resultExtras.putParcelableArrayList("providerServices", selectedProviderServices);
        resultExtras.putString("selectedItems", commaSeperatedString);
        resultExtras.putBoolean("requiresDuration", requiresDurationSubSelected);
        resultExtras.putBoolean("areVetstoriaServicesSelected", areVetstoriaServicesSelected);
        intent.putExtras(resultExtras);

        // The result goes to the screen that started this one for a result, and this screen then
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }

}
