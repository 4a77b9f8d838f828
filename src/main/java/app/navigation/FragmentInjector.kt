package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import analytics.AnalyticsScreen
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import java.util.WeakHashMap

/**
 * Base of the app's navigators. The companion holds what every screen shares: the main tabs, the
 * system-bar set-up of a screen, and the start of activities and web pages through [ActivityStarter].
 */
abstract class FragmentInjector {

    /**
     * Tabs of the main container, in pager order: index, tabIndex and tabId are the page position.
     */
    enum class PrinoTecTab(
        val title: Int,
        val contentDescription: Int,
        val fragmentClassName: String,
        val analyticsScreen: AnalyticsScreen
    ) {
        YOU(
            R.string.tab_you,
            R.string.tab_you_description,
            "appointments.YouTabFragment",
            AnalyticsScreen.YOU_TAB
        ),
        PETS(
            R.string.tab_pets,
            R.string.tab_pets_description,
            "com.galmezo.petpartner.view.tabs.PetsFragmentActivity\$PetsFragment",
            AnalyticsScreen.PETS_TAB
        ),
        PROVIDERS(
            R.string.tab_providers,
            R.string.tab_providers_description,
            "com.galmezo.petpartner.view.tabs.PlacesFragmentActivity\$ProvidersFragment",
            AnalyticsScreen.PROVIDERS_TAB
        ),
        TODOS(
            R.string.tab_todos,
            R.string.tab_todos_description,
            "com.galmezo.petpartner.view.tabs.ToDosFragmentActivity\$ToDosFragment",
            AnalyticsScreen.TO_DOS_TAB
        ),
        APPOINTMENTS(
            R.string.tab_appointments,
            R.string.tab_appointments_description,
            "appointments.AppointmentsFragment",
            AnalyticsScreen.APPOINTMENTS_TAB
        );

        val index: Int get() = ordinal
        val tabIndex: Int get() = ordinal
        val tabId: Int get() = ordinal
    }

    companion object {

        /** The launcher behind every start below. */
        @JvmField
        val starter = ActivityStarter

        @JvmField
        val activityStarter = ActivityStarter

        // Each view's own padding before any inset was added, so applying the insets again on a
        // later start does not add them twice.
        private val basePadding = WeakHashMap<View, IntArray>()

        //region Screen set-up

        /** Styles the navigation bar of the window the fragment is shown in. */
        @JvmStatic
        fun inject(fragment: Fragment) {
            WindowInsetsHelper.applyFragmentWindowStyle(fragment)
        }

        /** Styles the navigation bar of the activity's window like [inject] does for a fragment. */
        @JvmStatic
        fun inject(activity: Activity) {
            WindowInsetsHelper.setNavigationBarStyle(
                activity.window,
                ContextCompat.getColor(activity, R.color.transparent_color),
                true
            )
        }

        /**
         * Pads [topView] by the status-bar height and [bottomView] by the navigation-bar height,
         * so content drawn edge to edge stays clear of the system bars.
         */
        @JvmStatic
        fun applySystemBarInsets(topView: View?, bottomView: View? = null) {
            topView?.let { view ->
                val base = basePadding.getOrPut(view) { view.paddings() }
                ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(base[0], base[1] + bars.top, base[2], base[3])
                    insets
                }
                ViewCompat.requestApplyInsets(view)
            }
            bottomView?.let { view ->
                val base = basePadding.getOrPut(view) { view.paddings() }
                ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    v.setPadding(base[0], base[1], base[2], base[3] + bars.bottom)
                    insets
                }
                ViewCompat.requestApplyInsets(view)
            }
        }

        private fun View.paddings() = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)

        /** Insets for a screen whose top is its toolbar. */
        fun applyToolbar(activity: Activity, toolbar: View?) {
            inject(activity)
            applySystemBarInsets(toolbar)
        }

        fun attach(activity: Activity, toolbar: View?) = applyToolbar(activity, toolbar)

        fun initDefaultFragmentTransition(activity: Activity, toolbar: View?) =
            applyToolbar(activity, toolbar)

        fun Activity.setupSystemBars(toolbar: View?) = applyToolbar(this, toolbar)

        fun Activity.applyActivityTransition(toolBar: View?) = applyToolbar(this, toolBar)

        fun Activity.showStatusBanner(anchorView: View?) = applyToolbar(this, anchorView)

        /** Insets for a screen with a toolbar on top and a call-to-action bar at the bottom. */
        fun Activity.setupNavigation(backButton: View?, primaryCallToAction: View? = null) {
            inject(this)
            applySystemBarInsets(backButton, primaryCallToAction)
        }

        fun Fragment.applyFragmentTransition() = inject(this)

        //endregion

        //region Starting screens

        @JvmStatic
        fun startActivity(activity: Activity?, intent: Intent) = ActivityStarter.start(activity, intent)

        @JvmStatic
        fun startActivityForResult(activity: Activity?, intent: Intent, requestCode: Int) =
            ActivityStarter.startForResult(activity, intent, requestCode)

        fun Activity.startInjectedActivity(intent: Intent) = ActivityStarter.start(this, intent)

        @JvmStatic
        fun launchActivity(activity: Activity?, intent: Intent) = ActivityStarter.start(activity, intent)

        @JvmStatic
        fun launchActivity(
            activity: Activity?,
            intent: Intent,
            launcher: ActivityResultLauncher<Intent>?
        ) = ActivityStarter.startWithLauncher(activity, intent, launcher)

        /** Starts through [launcher] when there is one, else as a plain start from [context]. */
        @JvmStatic
        fun launch(context: Context?, intent: Intent, launcher: ActivityResultLauncher<Intent>?) {
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context?.startActivity(intent)
            }
        }

        @JvmStatic
        fun launchFromActivity(
            activity: Activity?,
            intent: Intent,
            launcher: ActivityResultLauncher<Intent>?
        ) = ActivityStarter.startWithLauncher(activity, intent, launcher)

        @JvmStatic
        @JvmOverloads
        fun openUrl(url: String?, context: Context?, @ColorRes statusBarColor: Int = R.color.white) =
            ActivityStarter.openUrl(url, context, statusBarColor)

        @JvmStatic
        fun startUrl(url: String?, context: Context?) = ActivityStarter.openUrl(url, context)

        @JvmStatic
        fun startActivity(url: String?, context: Context?) = ActivityStarter.openUrl(url, context)

        @JvmStatic
        fun openInBrowser(url: String?, context: Context?) = ActivityStarter.openInBrowser(url, context)

        /**
         * Opens the Providers tab of the main container; [route] is recorded as the origin.
         */
        @JvmStatic
        fun navigate(activity: Activity?, route: String?) {
            openTab(activity, PrinoTecTab.PROVIDERS, route)
        }

        /** Opens the Pets tab of the main container on the given pet and place. */
        @JvmStatic
        fun openPet(activity: Activity?, animalId: Long, placeId: Long, origin: AnalyticsScreen) {
            activity ?: return
            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", PrinoTecTab.PETS.tabIndex)
            intent.putExtra("animalId", animalId)
            intent.putExtra("placeId", placeId)
            intent.putExtra("origin", origin.screenName)
            startActivity(activity, intent)
        }

        /** Opens the main container on [tab], with [origin] as the origin extra when there is one. */
        @JvmStatic
        fun openTab(activity: Activity?, tab: PrinoTecTab, origin: String?) {
            activity ?: return
            val intent = Intent(activity, PrinoTecMainContainerActivity::class.java)
            intent.putExtra("TAB_PROVIDERS_INDEX", tab.tabIndex)
            if (!origin.isNullOrEmpty()) intent.putExtra("origin", origin)
            startActivity(activity, intent)
        }

        //endregion
    }
}
