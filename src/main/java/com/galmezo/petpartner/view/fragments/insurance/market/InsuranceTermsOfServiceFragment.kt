/*
 * Shows the insurance terms screen with a back-arrow toolbar and three buttons, each opening a
 * fixed web page tinted white through ActivityStarter. Toolbar setup and listeners run in onStart
 * against the current binding, so they are applied again each time the fragment becomes visible.
 * Outside the view's lifetime the binding is null and both steps are skipped.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FragmentInsuranceTermsOfServiceBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.navigation.ActivityStarter

class InsuranceTermsOfServiceFragment: Fragment() {
    private var binding: FragmentInsuranceTermsOfServiceBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding inflates with the fragment's own inflater and no parent, so the view is
        // attached only when returned.
        binding = FragmentInsuranceTermsOfServiceBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onDestroyView() {
        // The binding is nulled before super, so nothing in this fragment can reach the destroyed
        // views.
        binding = null
        super.onDestroyView()
    }

    /**
     * Because this runs in onStart, each return to the foreground sets the toolbar as the action
     * bar again and replaces the button listeners.
     */
    override fun onStart() {
        super.onStart()
        setupToolbar()
        setupLinkClicks()
    }

    private fun setupToolbar() {
        // A non-PrinoTecActivity host throws on this cast.
        val host = activity as PrinoTecActivity?

        binding?.let {
            // The toolbar and button fields are nullable in the binding, meaning some layout
            // variants lack them; calls on a missing view are skipped.
            it.termsOfServiceToolbar?.setNavigationIcon(R.drawable.ic_back_arrow)
            // Once the toolbar is the support action bar, the two display flags that follow act on
            // it.
            host?.setSupportActionBar(binding?.termsOfServiceToolbar)
            host?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            host?.supportActionBar?.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setupLinkClicks() {
        val host = activity as? PrinoTecActivity

        binding?.let {
            // Listeners are attached only when the host is a PrinoTecActivity; under any other host
            // the buttons do nothing.
            host?.let { activity ->
                it.licensesButton?.setOnClickListener { view ->
                    onLicensesClick(activity, view)
                }

                it.privacyPolicyButton?.setOnClickListener { view ->
                    onPrivacyClick(activity, view)
                }

                it.termsOfServiceButton?.setOnClickListener { view ->
                    onTermsClick(activity, view)
                }
            }
        }
    }

    /**
     * Each handler ignores the clicked view and opens its own fixed page through the host, tinted
     * white.
     */
    private fun onLicensesClick(host: PrinoTecActivity, view: View) {
        ActivityStarter.openUrlWithColor("https://vendor.example/insurance-licenses/", host, R.color.white)
    }

    private fun onPrivacyClick(host: PrinoTecActivity, view: View) {
        ActivityStarter.openUrlWithColor("https://vendor.example/privacy-policy/", host, R.color.white)
    }

    private fun onTermsClick(host: PrinoTecActivity, view: View) {
        ActivityStarter.openUrlWithColor("https://vendor.example/terms-of-use/", host, R.color.white)
    }
}
