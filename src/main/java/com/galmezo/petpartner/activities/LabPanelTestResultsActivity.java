/*
 * Shows one lab panel's results for a pet. onCreate reads the parcelable panel and an animal id
 * from the intent and loads the animal from the local database. bindViews then looks up the views
 * and sets up the result list, and populateViews fills them from the panel, its place and the
 * animal. bindViews must run first because populateViews writes to the fields it assigns.
 */
package com.galmezo.petpartner.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.DateUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.LabPanelAdapter2;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.PlaceReference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LabPanelTestResultsActivity extends PetPartnerActivity {
    private LabPanelAdapter2 adapter;
    private TextView labPanelTestName;
    private CircleImageView animalImage;
    private TextView animalNameText;
    private RecyclerView labResultsList;
    private TextView placeName;
    private TextView testResultDate;
    /**
     * Set in onCreate before populateViews uses it to format the entered date.
     */
    private SimpleDateFormat dateFormat;

    private Animal animal;
    private LabPanel labPanel;
    private PlaceReference place;
    private long animalId;
    private ImageView callPlaceButton;


    private void bindViews() {
        labPanelTestName = findViewById(R.id.lab_panel_test_name_text);
        animalImage = findViewById(R.id.animal_image);
        animalNameText = findViewById(R.id.textView_animal_fullname);
        placeName = findViewById(R.id.textView_place_name);
        testResultDate = findViewById(R.id.textView_test_result_date);
        callPlaceButton = findViewById(R.id.call_place_button);

        labResultsList = findViewById(R.id.lab_results_list);
        labResultsList.h(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        labResultsList.setLayoutManager(layoutManager);
    }

    /**
     * Requires labPanel to be non-null, because its description and entered date are read without
     * a check. A missing animal leaves the name and image as laid out.
     */
    private void populateViews() {
        adapter = new LabPanelAdapter2(labPanel);
        labResultsList.setAdapter(adapter);

        if (animal != null) {
            animalNameText.setText(animal.FullName());
            if(animal.image != null) {
                // The image is loaded and the content description set only when a thumbnail URL
                // exists.
                if (animal.image.thumbnailURL != null) {
                    Picasso.h().m(animal.image.thumbnailURL).g(animalImage);
                    if(animalImage != null && animal.FullName() != null && !animal.FullName().isEmpty()) {
                        animalImage.setContentDescription(animal.FullName() + " image");
                    }
                }
            }
        }

        // When the panel has no place, both the call button and the place name are hidden.
        if (place != null) {
            placeName.setText(place.getName());

            if(callPlaceButton != null && place.getName() != null && !place.getName().isEmpty()) {
                callPlaceButton.setContentDescription("Call " + place.getName());
            }
            callPlaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPlace(place);
                }
            });
        }
        else {
            callPlaceButton.setVisibility(View.GONE);
            placeName.setVisibility(View.GONE);
        }

        labPanelTestName.setText(labPanel.getDescription());

        // The stored date text is parsed by DateUtils and reformatted as "MMM d, yyyy". With no
        // entered date, the line is hidden.
        if (labPanel.getEnteredDate() != null) {
            testResultDate.setText(String.format("Results from: %s", dateFormat.format(DateUtils.parseDate(labPanel.getEnteredDate()))));
        }
        else {
            testResultDate.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_panel_results);
        getSupportActionBar().y(true);
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            labPanel = extras.getParcelable("selected-lab-panel");
            if(labPanel != null) {
                place = labPanel.getPlace();
            }
            // -1 marks a missing id, and then no database lookup happens.
            animalId = extras.getLong("animalId", -1);

            if (animalId != -1) {
                animal = (Animal) dbAdapter.getById(new Animal(), animalId);
            }
        }
        bindViews();
        populateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like back.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
