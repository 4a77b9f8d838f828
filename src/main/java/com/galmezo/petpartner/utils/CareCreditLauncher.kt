/*
 * Opens an in-app web view of the credit application page with client-specific form data attached.
 * Nothing opens unless the client id is positive and the page's host passes the trusted-domain
 * check; otherwise the only effects are a toast and an analytics error. launch builds the URL and
 * the form bytes, then openInWebView checks the host and hands both to WebViewActivity through
 * intent extras.
 */
package com.galmezo.petpartner.utils

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.WebViewActivity
import java.util.Locale
import app.navigation.ActivityStarter
import org.apache.http.util.EncodingUtils

object CareCreditLauncher {

    private fun buildFormBytes(clientId: Long): ByteArray {
        // Builds the query-style form body; for clientId 42 it ends with "&client=42", and every
        // other field is a fixed value.
        val formString = String.format(
            Locale.getDefault(),
            "&mid=%s&pcgc=%s&storeNumber=%s&sitecode=%s&client=%d",
            "MERCHANT_ID", "SB04", "WA63", "CCDTCPetDeskWA63", clientId
        )
        return EncodingUtils.getBytes(formString, "BASE64")
    }

    private fun getApplicationUrl(): String {
        return String.format(
            Locale.getDefault(),
            "https://etail.mysynchrony.com/eapply/eapply.action",
        )
    }

    private fun openInWebView(activity: Activity, url: String, formData: ByteArray) {

        // Check if domain is trusted for in-app WebView
        if (!UrlUtils.isDomainTrusted(
                url,
                PrinoTecActivity.getTrustedDomainsConfig()
            )
        ) {
            // A blocked host stops here: the user sees a message, the URL is logged as the error,
            // and no activity starts.
            Toast.makeText(
                activity,
                R.string.link_cannot_be_opened_in_app,
                Toast.LENGTH_LONG
            ).show()

            FirebaseAnalyticsHelper.logErrorEvent(
                AnalyticsAction.ERROR,
                "domainBlocked",
                AnalyticsScreen.CARE_CREDIT,
                error = url
            )
            return
        }

        val intent = Intent(activity, WebViewActivity::class.java)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Both values travel as extras under the keys "URL" and "formData", so the receiving side
        // must read the same keys.
        intent.putExtra("URL", url)
        intent.putExtra("formData", formData)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        ActivityStarter.startActivity(activity, intent)
    }

    /**
     * Launches CareCredit application after validating the URL against the trusted domains config
     * @param activity Activity context
     * @param clientId Client ID; nothing is launched unless it is positive
     */
    fun launch(activity: Activity, clientId: Long) {
        if (clientId > 0) {
            openInWebView(activity, getApplicationUrl(), buildFormBytes(clientId))
        }
    }
}
