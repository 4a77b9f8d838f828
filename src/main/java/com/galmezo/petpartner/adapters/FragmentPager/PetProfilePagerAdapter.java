/*
 * Supplies the pet profile tabs. There are two pages, reminders then prescriptions, or three with
 * lab results between them; the layout is chosen once in the constructor from the animal. Each
 * page's fragment is created on the first request for its position and cached in a field, so later
 * requests and the set methods reach the same instance. The set methods push data only into
 * fragments that already exist, so data passed earlier is not kept. Titles follow the same layout,
 * and the prescriptions title is shortened on lower density screens.
 */
package com.galmezo.petpartner.adapters.FragmentPager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s;

import com.galmezo.petpartner.fragments.HealthServiceReminderFragment;
import com.galmezo.petpartner.fragments.LabPanelFragment;
import com.galmezo.petpartner.fragments.PrescriptionsFragment;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.Prescription;
import com.galmezo.petpartner.models.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom pager adapter for the pet profile tabs.
 */
public class PetProfilePagerAdapter
    extends s {

    /**
     * Page counts returned by getCount; each must equal the number of positions that a and
     * getPageTitle handle for that layout.
     */
    private static int fullPageCount = 3;
    private static int reducedPageCount = 2;

    private final Animal animal;

    /**
     * Fixed at construction, so the page layout never changes for the life of the adapter.
     */
    private boolean hasLabPanels;

    /**
     * Cached fragments, null until a first asks for their position; the reminder and prescription
     * fields are shared by both layouts.
     */
    private HealthServiceReminderFragment reminderFragment;
    private LabPanelFragment labPanelFragment;
    private PrescriptionsFragment prescriptionsFragment;

    private Context context;
    

    public PetProfilePagerAdapter(Context context, FragmentManager fm, Animal animal){
        super(fm);
        this.context = context;
        this.animal = animal;
        // A null animal gives the two-page layout without lab results.
        hasLabPanels = this.animal != null && this.animal.showLabPanels();
    }

    /**
     * Returns the fragment for the given page position.
     */
    @Override
    public Fragment a(int position) {
        // The same position maps to different pages per layout: position 1 is lab results with lab
        // panels, but prescriptions without them.
        if (hasLabPanels) {
            switch (position) {
            case 0: 
                if(reminderFragment == null){
                    reminderFragment = HealthServiceReminderFragment.newInstance(animal);
                }
                return reminderFragment;
            case 1:
                if(labPanelFragment == null){
                    labPanelFragment = LabPanelFragment.newInstance(animal);
                }
                return labPanelFragment;
            case 2: 
                if(prescriptionsFragment == null) {
                    prescriptionsFragment = PrescriptionsFragment.newInstance(animal);
                }
                return prescriptionsFragment;       
            // Positions at or beyond getCount throw here rather than returning null.
            default: throw new IllegalArgumentException("Argument out of range! No view in pager for position: " + position);
            }
        } else {
            switch (position) {
            case 0: 
                if(reminderFragment == null) {
                    reminderFragment = HealthServiceReminderFragment.newInstance(animal);
                }
                return reminderFragment;
            case 1: 
                if(prescriptionsFragment == null) {
                    prescriptionsFragment = PrescriptionsFragment.newInstance(animal);
                }
                return prescriptionsFragment;       
            default: throw new IllegalArgumentException("Argument out of range! No view in pager for position: " + position);
            }
        }
    }

    /**
     * Ignored until the lab results page has been created, and always ignored in the two-page
     * layout, so callers must send the data again once the fragment exists.
     */
    public void setLabPanels(List<LabPanel> organLabPanels) {
        if (labPanelFragment != null) {
            labPanelFragment.setLabPanels(organLabPanels);
        }
    }

    public void setPrescriptions(ArrayList<Prescription> prescriptions) {
        if (prescriptionsFragment != null) {
            prescriptionsFragment.setPrescriptions(prescriptions);
        }
    }

    public void setReminders(ArrayList<Reminder> reminders) {
        if (reminderFragment != null) {
            reminderFragment.setReminders(reminders);
        }
    }

    @Override
    public int getCount() {
        // 3 pages with lab panels, otherwise 2.
        return hasLabPanels ? fullPageCount : reducedPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (hasLabPanels) {
            if (position == 0) {
                return "Medical";
            } else if (position == 1) {
                return "Lab Results";
            } else if (position == 2) {
                // A null context also gives the short title; a density of 1.5 gives "Rx", while
                // 2.0 or 3.0 gives "Prescriptions".
                return context == null || context.getResources().getDisplayMetrics().density < 2 ? "Rx" : "Prescriptions";  //use short title Rx on low density screens
            }
        } else {
            if (position == 0) {
                return "Medical";
            } else if (position == 1) {
                return context == null || context.getResources().getDisplayMetrics().density < 2 ? "Rx" : "Prescriptions"; //use short title Rx on low density screens
            }
        }
        // Out-of-range positions get an empty title here, unlike a, which throws.
        return "";
    }

    public void release() {
    }
}
