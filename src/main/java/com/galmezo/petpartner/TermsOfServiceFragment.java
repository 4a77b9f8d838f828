/*
 * Shows the terms-of-service screen through view binding. The binding exists between onCreateView
 * and onDestroyView. On each start the fragment installs its toolbar as the host activity's action
 * bar and wires three links that open web pages through the host. Its casts need the host activity
 * to be both a PetPartnerActivity and an InsuranceMarketActivity.
 */
package com.galmezo.petpartner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.databinding.TermsOfServiceBinding;

public class TermsOfServiceFragment extends Fragment {

    private TermsOfServiceBinding binding;

    private void setLinkListeners() {
        final InsuranceMarketActivity insuranceMarketActivity = (InsuranceMarketActivity) getActivity();
        // Returns before wiring anything if the view is gone or the fragment is detached, since
        // getActivity is then null.
        if (binding == null || insuranceMarketActivity == null) return;

        // Insurance Licenses
        binding.insuranceLicensesLink.setOnClickListener(v -> insuranceMarketActivity.openWebView("https://northwind.example/insurance-licenses/"));
        // Privacy Policy
        binding.privacyPolicyLink.setOnClickListener(v -> insuranceMarketActivity.openWebView("https://northwind.example/privacy-policy/"));
        // Terms of Use
        binding.termsOfUseLink.setOnClickListener(v -> insuranceMarketActivity.openWebView("https://northwind.example/terms-of-use/"));
    }

    private void setupToolbar() {
        PetPartnerActivity activity = (PetPartnerActivity) getActivity();
        if (activity == null) return;
        if (binding == null) return;

        binding.toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it.
        activity.setSupportActionBar(binding.toolbar);

        ActionBar actionbar = activity.getSupportActionBar();
        if (actionbar != null) {
            actionbar.y(true);
            actionbar.A(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container; the returned root is what the fragment manager attaches.
        binding = TermsOfServiceBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment keeps no reference to a destroyed view; the null checks in both
        // helpers rely on this.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Setup runs in onStart, so the toolbar and link listeners are applied again each time the
        // fragment restarts.
        super.onStart();
        setupToolbar();
        setLinkListeners();
    }
}
