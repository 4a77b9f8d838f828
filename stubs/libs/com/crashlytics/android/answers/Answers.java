// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers), retired and served by no registry
// here: events are written to the device log, as no Answers server is reached.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void log(String type, AnswersEvent<?> event) {
        Log.i("Answers", type + " " + event.attributes);
    }

    public void logPurchase(PurchaseEvent event) {
        log("purchase", event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        log("startCheckout", event);
    }

    public void logAddToCart(AddToCartEvent event) {
        log("addToCart", event);
    }
}
