// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), which no registry
// reachable from this build serves; GCM was replaced by Firebase Cloud Messaging, which is served.
// register() therefore obtains the device's registration token from FirebaseMessaging, blocking
// like GCM's register did, and reports a failure as the IOException GCM threw.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The registration token for this app instance. Blocks, so it must not run on the main
     * thread. The sender ids are those of the Firebase project the app is configured with.
     */
    public String register(String... senderIds) throws IOException {
        try {
            return Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (ExecutionException e) {
            throw new IOException(e.getCause() != null ? e.getCause() : e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
