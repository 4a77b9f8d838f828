/*
 * Lists the reminders of one animal, identified by the id that newInstance stores in the
 * arguments. onCreate reads that id and loads the animal and its reminders from the shared
 * dataRepository, onCreateView inflates the list and hands the loaded data to showReminders, and
 * setReminders reuses that path for later data. showReminders switches between the RecyclerView
 * and an empty-state container. The host activity must implement OnReminderClickListener, and the
 * adapter receives it so clicks reach the host.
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
import com.galmezo.petpartner.adapters.ReminderAdapter;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Reminder;

import java.util.ArrayList;

public class HealthServiceReminderFragment extends GalmezoFragment {

    private int spanCount = 1;
    private long animalId;
    private ArrayList<Reminder> reminders;
    private TextView noRemindersText;
    private CharSequence noRemindersBaseText;
    private View noRemindersContainer;
    private RecyclerView recyclerView;
    private OnReminderClickListener listener;
    private Animal animal;
    ReminderAdapter adapter;

    public HealthServiceReminderFragment() {
    }

    /**
     * The found flag alone is not trusted: a null or empty list also selects the empty state.
     */
    private void showReminders(boolean found, ArrayList<Reminder> reminders) {
        if (!found || reminders == null || reminders.isEmpty()) {
            // Appends " for <firstName>" to the empty-state text as inflated, only
            // when a non-empty first name is loaded.
            if (animal != null && animal.firstName != null && !animal.firstName.isEmpty()) {
                noRemindersText.setText(String.format("%s for %s", noRemindersBaseText, animal.firstName));
            }
            recyclerView.setVisibility(View.GONE);
            noRemindersContainer.setVisibility(View.VISIBLE);
        } else {
            // A new adapter is built on every call with the current listener, which is null after
            // onDetach.
            adapter = new ReminderAdapter(getContext(), reminders, listener);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            noRemindersContainer.setVisibility(View.GONE);
        }
    }

    public static HealthServiceReminderFragment newInstance(Animal animal) {
        HealthServiceReminderFragment fragment = new HealthServiceReminderFragment();
        // With a null animal no arguments are set, onCreate loads nothing, and the view shows the
        // empty state.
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

        // A host without the interface makes attach throw, so listener is the host whenever the
        // fragment is attached.
        if (context instanceof OnReminderClickListener) {
            listener = (OnReminderClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHealthServiceReminderListInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            animalId = getArguments().getLong("selected-animal-id");
            // An id of 0, which getLong returns when the key is absent, or a negative id leaves
            // animal and reminders null.
            if (animalId > 0) {
                animal = (Animal) dataRepository.load(new Animal(), animalId);
                reminders = dataRepository.getReminders(animalId, 50);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_service_reminder_list, container, false);

        noRemindersContainer = view.findViewById(R.id.no_reminders_found_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        noRemindersText = view.findViewById(R.id.no_reminders_found_text);
        // Kept from the inflated layout so the name suffix is added to the original text each
        // time, not stacked on earlier output.
        noRemindersBaseText = noRemindersText.getText();
        Context context = view.getContext();
        // spanCount is 1 and is not reassigned in this class, so the linear manager is the one
        // used.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        showReminders(reminders != null && reminders.size() > 0, reminders);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Relies on the views set in onCreateView, so it must be called only after the view is
     * created.
     */
    public void setReminders(ArrayList<Reminder> lst) {
        this.reminders = lst;
        showReminders(reminders != null && reminders.size() > 0, this.reminders);
    }

    /**
     * Implemented by the host to receive clicks on reminders.
     */
    public interface OnReminderClickListener {
        void onReminderClicked(Reminder reminder);
    }
}
