// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display),
// which no registry reachable from this build serves. In-app messages come from campaigns on the
// Firebase backend, which this build does not reach, so no message is ever displayed here and
// the registered click listeners are kept but never called.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    private FirebaseInAppMessaging() {
    }

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public synchronized void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }
}
