// Stand-in for Branch's Android SDK (io.branch.sdk.android:library), under the package names this
// app uses (branch, branchlink, branchsession); no registry this build reaches serves it. Branch
// resolves the link that opened the app into the link's data. Without Branch's service, the data
// is read from the link itself: each query parameter of the Uri given to withData becomes a
// metadata entry of the session (so ".../open?deeplink=x" yields {"deeplink":"x"}). With no
// Uri there is no referring session and the listener gets a null session and no error. The
// listener is called on the main thread after initSession/reinitSession returns, as Branch's is.
package branch

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import branchlink.BranchLinkProperties
import branchsession.BranchSession
import org.json.JSONObject

class Branch private constructor() {

    fun interface BranchUniversalReferralInitListener {
        fun onInitFinished(session: BranchSession?, linkProperties: BranchLinkProperties?, error: BranchError?)
    }

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    /** The most recent referring session, kept so a re-initialisation can report it again. */
    private var latestSession: BranchSession? = null

    fun initSession(listener: BranchUniversalReferralInitListener): InitSessionBuilder =
        InitSessionBuilder(this) { session, error ->
            listener.onInitFinished(session, session?.let { BranchLinkProperties() }, error)
        }

    fun initSession(listener: BranchReferralInitListener): InitSessionBuilder =
        InitSessionBuilder(this) { session, error ->
            listener.onInitFinished(session?.metadata?.toJson(), error)
        }

    fun reinitSession(listener: BranchReferralInitListener): InitSessionBuilder =
        InitSessionBuilder(this) { session, error ->
            listener.onInitFinished(session?.metadata?.toJson(), error)
        }

    class InitSessionBuilder internal constructor(
        private val branch: Branch,
        private val deliver: (BranchSession?, BranchError?) -> Unit
    ) {
        private var data: Uri? = null

        fun withData(uri: Uri?): InitSessionBuilder {
            data = uri
            return this
        }

        fun start() {
            val uri = data
            val session = if (uri != null) BranchSession.fromUri(uri) else null
            if (session != null) branch.latestSession = session
            mainHandler.post { deliver(session, null) }
        }

        /** Reports the latest referring session again, or the one in withData's Uri if given. */
        fun restart() {
            val uri = data
            val session = if (uri != null) BranchSession.fromUri(uri) else branch.latestSession
            if (session != null) branch.latestSession = session
            mainHandler.post { deliver(session, null) }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private var instance: Branch? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Branch = instance ?: Branch().also { instance = it }
    }
}
