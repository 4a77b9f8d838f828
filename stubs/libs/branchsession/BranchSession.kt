// Stand-in for Branch's referring session (Branch's Android SDK is not served to this build; see
// branch.Branch): the data of the link that opened the app.
package branchsession

import android.net.Uri
import org.json.JSONObject

class BranchSession(val metadata: Metadata) {

    /** The link's data as key/value pairs. */
    class Metadata(private val values: Map<String, String>) {
        fun toJson(): JSONObject = JSONObject(values)
    }

    companion object {
        /** A session whose metadata holds each query parameter of the link (the first value of a repeated one). */
        fun fromUri(uri: Uri): BranchSession {
            val values = LinkedHashMap<String, String>()
            if (uri.isHierarchical) {
                for (name in uri.queryParameterNames) {
                    values[name] = uri.getQueryParameter(name) ?: ""
                }
            }
            return BranchSession(Metadata(values))
        }
    }
}
