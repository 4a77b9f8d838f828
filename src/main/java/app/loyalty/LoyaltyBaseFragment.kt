/*
 * Base fragment that, once its view exists, reads the loyalty response and place name from its
 * arguments into private fields. It uses the class-typed getParcelable on Android 13 (TIRAMISU)
 * and later, and the older untyped overload before that.
 */
package app.loyalty

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse

open class LoyaltyBaseFragment : Fragment() {

    companion object {}

    private var userLoyaltyData: UserLoyaltyDataResponse? = null
    private var placeName: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are optional. If none were set, both fields stay null.
        arguments?.apply {
            userLoyaltyData =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("user_loyalty_data_response", UserLoyaltyDataResponse::class.java)
                } else {
                    getParcelable("user_loyalty_data_response")
                }
            placeName =
                getString("place_name")
        }

    }
}
