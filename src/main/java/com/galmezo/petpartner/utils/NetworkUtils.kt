/*
 * Collects network helpers: a no-connection dialog builder, parsing of an error body into
 * ResponseError, and a connectivity check.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.ResponseError
import okhttp3.ResponseBody
import org.json.JSONObject

object NetworkUtils {

    /**
     * Returns null for a null context; the Ok button has no listener, so tapping it only closes
     * the dialog.
     */
    fun buildNoNetworkDialog(context: Context?) : AlertDialog.Builder? {

        if (context == null) {
            return null
        }

        val builder = AlertDialog.Builder(context)

        builder.setTitle(R.string.no_network_connection_title)
        builder.setMessage(R.string.no_network_connection_message)
        builder.setPositiveButton("Ok",null)

        return builder
    }

    fun parseError(error: ResponseBody?, statusCode: Int?): ResponseError? {

        try {
            if (error != null) {
                // string() reads the whole body and consumes it, so the body cannot be read again;
                // non-JSON text throws here and ends in null after being recorded.
                val jsonObject = JSONObject(error.string())

                return ResponseError(jsonObject, statusCode)
            }
        } catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return null
    }

    /**
     * A null context reports true. Otherwise only an active network with cellular, Wi-Fi or
     * Ethernet transport counts. No active network, or one with only another transport such as
     * Bluetooth, gives false.
     */
    fun isNetworkAvailable(context: Context?): Boolean {

        if (context == null) {
            return true
        }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork
        val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(activeNetwork)

        capabilities?.let {
            when {
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    // Connected to a cellular network
                    return true
                }
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    // Connected to a Wi-Fi network
                    return true
                }
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    // Connected to an Ethernet network
                    return true
                }
            }
        }

        // Not connected to any network
        return false
    }

}
