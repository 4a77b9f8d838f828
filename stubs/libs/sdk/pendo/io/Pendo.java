// Stand-in for the Pendo SDK (sdk.pendo.io:pendoIO), which is published only in Pendo's own
// repository, not reachable from this build. Pendo identifies the visitor (user) and account
// (here: the place) that in-app guides and analytics are attributed to; its service is not
// reached here, so the stand-in only keeps the current visitor and account with their metadata.
package sdk.pendo.io;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Pendo {

    private static String visitorId;
    private static String accountId;
    private static Map<String, Object> visitorData = Collections.emptyMap();
    private static Map<String, Object> accountData = Collections.emptyMap();

    private Pendo() {
    }

    /** Ends the current visitor's session and starts one for the given visitor and account. */
    public static synchronized void switchVisitor(String visitorId, String accountId,
                                                  Map<String, ?> visitorData, Map<String, ?> accountData) {
        Pendo.visitorId = visitorId;
        Pendo.accountId = accountId;
        Pendo.visitorData = visitorData == null ? Collections.emptyMap() : new HashMap<>(visitorData);
        Pendo.accountData = accountData == null ? Collections.emptyMap() : new HashMap<>(accountData);
    }
}
