// Stand-in for Fabric Answers' event base (see Answers.java): an event is its map of attributes.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    /**
     * Predefined and custom attributes share this map; Answers keeps them apart.
     */
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public T putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    public T putCurrency(Currency currency) {
        return put("currency", currency.getCurrencyCode());
    }

    T putPrice(String key, BigDecimal price) {
        return put(key, price);
    }
}
