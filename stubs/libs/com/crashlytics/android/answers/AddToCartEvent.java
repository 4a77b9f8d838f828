// Stand-in for Fabric Answers' add-to-cart event (see Answers.java).
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent putItemId(String itemId) { return put("itemId", itemId); }
    public AddToCartEvent putItemName(String itemName) { return put("itemName", itemName); }
    public AddToCartEvent putItemType(String itemType) { return put("itemType", itemType); }
    /**
     * Stored as given here, whereas Answers stores prices in micros.
     */
    public AddToCartEvent putItemPrice(BigDecimal itemPrice) { return putPrice("itemPrice", itemPrice); }
}
