/*
 * Shows a screen with a toolbar and three buttons, each opening a fixed web page through
 * ActivityStarter.openUrl with the white color resource. The binding lives from onCreateView to
 * onDestroyView. Then onStart installs the binding's toolbar as the host's support action bar,
 * with the up arrow shown, and attaches the button listeners. Both steps rerun on every start, and
 * each run replaces the earlier listeners.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.TermsOfServiceBinding
import app.navigation.ActivityStarter
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity

/**
 * Shows the legal links screen; the host must be a PrinoTecActivity for the toolbar and the links
 * to work.
 */
class TermsOfServiceFragment : Fragment() {

    private var binding : TermsOfServiceBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater rather than the parameter, and does not
        // attach the view to container.
        binding = TermsOfServiceBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onDestroyView() {
        // After this, every use goes through binding?., so toolbar and listener setup does nothing
        // until a new view is created.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        setupToolbar()
        setupLinkClickListeners()
    }

    private fun setupToolbar() {
        // With this cast, a host that is not a PrinoTecActivity throws ClassCastException rather
        // than yielding null.
        val activity = getActivity() as PrinoTecActivity?
        binding?.let {
            it.toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
            activity?.setSupportActionBar(it.toolbar)

            activity?.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
            }
        }
    }

    private fun setupLinkClickListeners() {
        // Unlike setupToolbar, this uses a safe cast, so a host of another type leaves the buttons
        // without listeners instead of throwing.
        val activity = activity as? PrinoTecActivity
        if (activity == null) return
        binding?.let {
            // Inside these lambdas, it is the clicked View, not the binding.
            it.licensesButton.setOnClickListener {
                openInsuranceLicenses(activity, it)
            }
            it.privacyPolicyButton.setOnClickListener {
                openPrivacyPolicy(activity, it)
            }
            it.termsOfServiceButton.setOnClickListener {
                openTermsOfUse(activity, it)
            }
        }
    }

    private fun openInsuranceLicenses(activity: PrinoTecActivity, view: View) {
        ActivityStarter.openUrl("https://company.example/insurance-licenses/", activity, R.color.white)
    }

    private fun openPrivacyPolicy(activity: PrinoTecActivity, view: View) {
        ActivityStarter.openUrl("https://company.example/privacy-policy/", activity, R.color.white)
    }

    private fun openTermsOfUse(activity: PrinoTecActivity, view: View) {
        ActivityStarter.openUrl("https://company.example/terms-of-use/", activity, R.color.white)
    }
}
