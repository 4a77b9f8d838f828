/*
 * Shows one fixed layout as a modal bottom sheet, with no arguments or state.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galmezo.petpartner.R;

/**
 * <p>A fragment that shows a list of items as a modal bottom sheet.</p>
 */
public class InsuranceDescriptionListDialogFragment extends BottomSheetDialogFragment {


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after
     * configuration changes or process death.
     */
    public InsuranceDescriptionListDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_dialog_list_dialog, container, false);
    }
}
