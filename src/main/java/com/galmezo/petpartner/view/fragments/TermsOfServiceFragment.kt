/*
 * Shows the terms-of-service screen with a back-arrow toolbar and three buttons, each opening a
 * fixed web page for licenses, the privacy policy or the terms of use. The view binding lives from
 * onCreateView until onDestroyView. onStart runs on every return to the foreground and reinstalls
 * the toolbar and click listeners from that binding. Both setup steps return early if the binding
 * is already gone.
 */
package com.galmezo.petpartner.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.navigation.ActivityStarter
import app.binding.TermsOfServiceBinding

class TermsOfServiceFragment : Fragment() {

    private var binding: TermsOfServiceBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TermsOfServiceBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        setupToolbar()
        setupLinkClicks()
    }

    private fun setupToolbar() {
        // The cast allows a null activity, in which case every toolbar call on it is skipped; a
        // non-null host of another type makes the cast throw.
        val activity: AppCompatActivity? = getActivity() as PrinoTecActivity?
        val binding = this.binding ?: return
        binding.toolbar?.setNavigationIcon(R.drawable.ic_back_arrow)
        activity?.setSupportActionBar(binding.toolbar)
        activity?.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        activity?.getSupportActionBar()?.setDisplayShowHomeEnabled(true)
    }

    private fun setupLinkClicks() {
        val activity: InsuranceMarketActivity? = getActivity() as InsuranceMarketActivity?

        val binding = this.binding ?: return
        // Listeners are attached only when the host is an InsuranceMarketActivity, since each open
        // method passes it to ActivityStarter.openUrl as the context.
        activity?.let {
            binding.licensesButton?.setOnClickListener { view -> openInsuranceLicenses(it, view) }
            binding.privacyPolicyButton?.setOnClickListener { view -> openPrivacyPolicy(it, view) }
            binding.termsOfServiceButton?.setOnClickListener { view -> openTermsOfUse(it, view) }
        }

    }

    private fun openTermsOfUse(activity: InsuranceMarketActivity, view: View) {
        ActivityStarter.openUrl("https://vendor.example/terms-of-use/", activity, R.color.white_color)
    }

    private fun openInsuranceLicenses(activity: InsuranceMarketActivity, view: View) {
        ActivityStarter.openUrl("https://vendor.example/insurance-licenses/", activity, R.color.white_color)
    }


    private fun openPrivacyPolicy(activity: InsuranceMarketActivity, view: View) {
        ActivityStarter.openUrl("https://vendor.example/privacy-policy/", activity, R.color.white_color)
    }

}
