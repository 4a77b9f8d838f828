// Stand-in for Fabric Answers' purchase event (see Answers.java).
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent putItemId(String itemId) { return put("itemId", itemId); }
    public PurchaseEvent putItemName(String itemName) { return put("itemName", itemName); }
    public PurchaseEvent putItemType(String itemType) { return put("itemType", itemType); }
    /**
     * Answers itself stores this price in micros.
     */
    public PurchaseEvent putItemPrice(BigDecimal itemPrice) { return putPrice("itemPrice", itemPrice); }
}
