package base

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.view.activities.PrinoTecActivity

/**
 * Base of the app's fragments. Attaching any of them opens the shared database that
 * [database] hands out; loading and errors are shown through the host activity.
 */
open class BaseFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        database = PrinoTecDB.getInstance(context)
    }

    /** Shows the host activity's progress dialog. */
    open fun showLoading() {
        (activity as? PrinoTecActivity)?.showProgress(null)
    }

    /** Dismisses the host activity's progress dialog. */
    open fun hideLoading() {
        (activity as? PrinoTecActivity)?.dismissProgressDialog()
    }

    /** A dialog with [title], [message] and an OK button; nothing while detached. */
    fun showErrorMessage(title: String?, message: String?) {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        /** The app's database, set once the first BaseFragment has attached. */
        @JvmStatic
        lateinit var database: PrinoTecDB
            private set
    }
}
