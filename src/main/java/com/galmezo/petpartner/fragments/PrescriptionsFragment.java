/*
 * Shows one animal's prescriptions in a RecyclerView, or an empty-state message naming the animal
 * when there are none. newInstance stores the animal id in the arguments. onCreate then loads the
 * animal and up to 50 prescriptions from the local repository, and onCreateView builds the list
 * from that snapshot. Later data comes in through setPrescriptions, which rebuilds the adapter
 * through showPrescriptions. The host context must implement PrescriptionListListener, which each
 * adapter receives.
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
import com.galmezo.petpartner.adapters.PrescriptionsAdapter;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Prescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the prescriptions of an animal.
 * <p/>
 * Activities containing this fragment MUST implement {@link PrescriptionListListener}.
 */
public class PrescriptionsFragment extends GalmezoFragment {

    /**
     * Set in onAttach and cleared in onDetach; an adapter built after detach would receive null.
     */
    private PrescriptionListListener listener;
    private long animalId;
    private Animal animal;
    private PrescriptionsAdapter adapter;
    private ArrayList<Prescription> prescriptions;

    private RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyText;

    /**
     * Fixed at 1 here, so onCreateView uses a LinearLayoutManager; any value above 1 would switch
     * to a grid with that many columns.
     */
    private int spanCount = 1;

    public PrescriptionsFragment() {
    }

    /**
     * A null animal leaves the fragment without arguments, so onCreate loads nothing and the view
     * opens in the empty state with the layout's default text.
     */
    public static PrescriptionsFragment newInstance(Animal animal) {
        PrescriptionsFragment fragment = new PrescriptionsFragment();

        if(animal != null) {
            Bundle args = new Bundle();
            args.putLong("selected-animal-id", animal.animalId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /*
     * shows state of the fragment surrounding prescription loading state
     */
    public void showPrescriptions(boolean reloaded, final List<Prescription> newMedications) {
        // Needs onCreateView to have run, because it uses the views directly. Only a reload with a
        // non-empty list gets a new adapter. Otherwise the empty text is replaced with a full
        // sentence naming the animal, or left as it is when there is no name.
        if( reloaded && newMedications != null && !newMedications.isEmpty() ) {
            adapter = new PrescriptionsAdapter(newMedications, listener);
            recyclerView.setAdapter(adapter);

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            if(animal != null && animal.firstName != null && !animal.firstName.isEmpty()) {
                emptyText.setText(String.format("We don't have any prescription records for %s", animal.firstName));
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrescriptionListListener) {
            listener = (PrescriptionListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPrescriptionListInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            Bundle args = getArguments();
            animalId = args.getLong("selected-animal-id");
            // A missing key reads as 0, so an absent or non-positive id loads nothing and leaves
            // animal and prescriptions null.
            if(animalId > 0) {
                animal = (Animal) dataRepository.getAnimal(new Animal(), animalId);
                prescriptions = dataRepository.getPrescriptions(animalId, 50);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prescriptions_list, container, false);

        emptyView = view.findViewById(R.id.no_prescriptions_found_container);
        emptyText = view.findViewById(R.id.no_prescriptions_found_text);

        recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();

        if(spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }


        if(prescriptions != null && prescriptions.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter = new PrescriptionsAdapter(prescriptions, listener);
            recyclerView.setAdapter(adapter);
        } else {
            if(animal != null && animal.firstName != null && !animal.firstName.isEmpty()) {
                // Appends " for <firstName>" to whatever text the layout defines, rather than
                // replacing it the way showPrescriptions does.
                emptyText.setText(String.format("%s for %s", emptyText.getText(),  animal.firstName));
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // An orientation of 1 is DividerItemDecoration.VERTICAL. A decoration is added on every
        // onCreateView.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /*
     * sets prescription data from background thread
     */
    public void setPrescriptions(ArrayList<Prescription> medications) {
        prescriptions = medications;
        // reloaded is true only for a non-null, non-empty list; null or empty shows the empty
        // state.
        boolean reloaded = prescriptions != null && medications.size() > 0;
        showPrescriptions(reloaded, prescriptions);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface PrescriptionListListener {
        void onPrescriptionSelected(final Prescription m );
    }
}
