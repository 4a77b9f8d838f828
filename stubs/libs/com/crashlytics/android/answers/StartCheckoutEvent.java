// Stand-in for Fabric Answers' start-checkout event (see Answers.java).
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) { return putPrice("totalPrice", totalPrice); }
}
