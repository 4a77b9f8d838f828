/*
 * Shows the lab panels of one animal: newInstance stores the animal id, onCreate loads the animal
 * and its panels from the shared dataRepository, and onCreateView binds the RecyclerView and
 * pushes the loaded list through setLabPanels into showLabPanels. The adapter also receives
 * dataRepository along with the click listener. The empty-state text is replaced whole with a
 * message naming the animal. The host must implement OnLabPanelClickListener.
 */
package com.galmezo.petpartner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.LabPanelAdapter;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.LabPanel;

import java.util.List;

/**
 * A simple {@link GalmezoFragment} subclass.
 * Use the {@link LabPanelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LabPanelFragment extends GalmezoFragment {
    private int spanCount = 1;

    private long animalId;
    private List<LabPanel> labPanels;
    private View rootView;
    private View noLabPanelsContainer;
    private TextView noLabPanelsText;
    private Animal animal;
    private RecyclerView recyclerView;
    private LabPanelAdapter adapter;
    private OnLabPanelClickListener listener;


    /**
     * Only a true found flag with a non-empty list shows the adapter; any other combination falls
     * to the empty state.
     */
    private void showLabPanels(boolean found, List<LabPanel> labPanels) {
        if (found && labPanels != null && !labPanels.isEmpty()) {
            adapter = new LabPanelAdapter(labPanels, dataRepository, listener);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            noLabPanelsContainer.setVisibility(View.GONE);
        } else {
            // Without a loaded name the layout's own empty text stays; with firstName "Rex", for
            // example, it becomes "We don't have any lab results for Rex".
            if (animal != null && animal.firstName != null && !animal.firstName.isEmpty()) {
                noLabPanelsText.setText(String.format("We don't have any lab results for %s", animal.firstName));
            }
            recyclerView.setVisibility(View.GONE);
            noLabPanelsContainer.setVisibility(View.VISIBLE);
        }
        recyclerView.invalidate();
    }

    public static LabPanelFragment newInstance(Animal animal) {
        LabPanelFragment fragment = new LabPanelFragment();
        if (animal != null) {
            Bundle args = new Bundle();
            args.putLong("selected-animal-id", animal.animalId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host lacking the interface makes attach throw, so the adapter gets the host as
        // listener while attached.
        if (context instanceof OnLabPanelClickListener) {
            listener = (OnLabPanelClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLabPanelFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            animalId = getArguments().getLong("selected-animal-id");
            // A missing id reads as 0 and skips loading, leaving animal and labPanels null so the
            // empty state is shown.
            if (animalId > 0) {
                animal = (Animal) dataRepository.load(new Animal(), animalId);
                labPanels = dataRepository.getLabPanels(animalId, 50);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_labpanel_list, container, false);
        noLabPanelsContainer = rootView.findViewById(R.id.no_lab_panels_found_container);
        noLabPanelsText = rootView.findViewById(R.id.no_lab_panels_found_text);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lab_panel_list);

        Context context = rootView.getContext();
        // spanCount is fixed at 1 in this class, so a single-column linear layout is chosen.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Routes the data loaded in onCreate through the same path that later callers use, now
        // that the views above exist.
        setLabPanels(labPanels);

        return rootView;
    }

    public interface OnLabPanelClickListener {
        void onLabPanelClicked(LabPanel labPanel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Must be called only once onCreateView has set the views it updates.
     */
    public void setLabPanels(List<LabPanel> lst) {
        this.labPanels = lst;
        showLabPanels(this.labPanels != null && this.labPanels.size() > 0, this.labPanels);
    }
}
