package app.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.WebViewActivity

/**
 * Starts activities and web pages for the navigators and screens. A null activity, context or
 * intent starts nothing.
 */
object ActivityStarter {

    @JvmStatic
    fun start(activity: Activity?, intent: Intent) {
        activity?.startActivity(intent)
    }

    @JvmStatic
    fun startActivity(activity: Activity?, intent: Intent) = start(activity, intent)

    @JvmStatic
    fun launch(activity: Activity?, intent: Intent) = start(activity, intent)

    @JvmStatic
    fun launchActivity(activity: Activity?, intent: Intent) = start(activity, intent)

    @Suppress("DEPRECATION")
    @JvmStatic
    fun startForResult(activity: Activity?, intent: Intent, requestCode: Int) {
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * Starts through [launcher]; the activity is only checked, the launcher's host receives the
     * result.
     */
    @JvmStatic
    fun startWithLauncher(activity: Activity?, intent: Intent?, launcher: ActivityResultLauncher<Intent>?) {
        if (activity == null || intent == null) return
        if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
    }

    @JvmStatic
    fun startForResult(activity: Activity?, intent: Intent, launcher: ActivityResultLauncher<Intent>?) =
        startWithLauncher(activity, intent, launcher)

    @JvmStatic
    fun launch(activity: Activity?, intent: Intent?, launcher: ActivityResultLauncher<Intent>?) =
        startWithLauncher(activity, intent, launcher)

    @JvmStatic
    fun launchForResult(activity: Activity?, intent: Intent, launcher: ActivityResultLauncher<Intent>?) =
        startWithLauncher(activity, intent, launcher)

    @JvmStatic
    fun launchWithResult(activity: Activity?, intent: Intent, launcher: ActivityResultLauncher<Intent>?) =
        startWithLauncher(activity, intent, launcher)

    /** Screen set-up of a fragment, as [FragmentInjector.inject]. */
    @JvmStatic
    fun attach(fragment: Fragment) = FragmentInjector.inject(fragment)

    @JvmStatic
    fun start(fragment: Fragment) = FragmentInjector.inject(fragment)

    /** Screen set-up of an activity with a toolbar, as [FragmentInjector.applyToolbar]. */
    @JvmStatic
    fun attach(activity: Activity, toolbar: android.view.View?) =
        FragmentInjector.applyToolbar(activity, toolbar)

    /** Opens the Providers tab with [route] as the origin, as [FragmentInjector.navigate]. */
    @JvmStatic
    fun open(activity: Activity?, route: String?) = FragmentInjector.navigate(activity, route)

    /** Opens the To-Dos tab with [origin] as the origin. */
    @JvmStatic
    fun openToDos(activity: Activity?, origin: String?) =
        FragmentInjector.openTab(activity, FragmentInjector.PrinoTecTab.TODOS, origin)

    /**
     * Shows [url] in the in-app web view. [statusBarColor] is the colour resource of the web
     * screen's status bar.
     */
    @JvmStatic
    @JvmOverloads
    fun openUrl(url: String?, context: Context?, @ColorRes statusBarColor: Int = R.color.white) {
        if (context == null || url.isNullOrEmpty()) return
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("URL", url)
        intent.putExtra("statusBarColor", statusBarColor)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun openUrlWithColor(url: String?, context: Context?, @ColorRes statusBarColor: Int) =
        openUrl(url, context, statusBarColor)

    /** Hands [url] to the browser; without one it is shown in the in-app web view. */
    @JvmStatic
    fun openInBrowser(url: String?, context: Context?) {
        if (context == null || url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            openUrl(url, context)
        }
    }
}
