package com.galmezo.petpartner.callbacks;

import android.content.Context;

import java.lang.ref.WeakReference;

import retrofit2.Callback;

/**
 * Retrofit callback that keeps only a weak reference to its context.
 */
public abstract class ContextCallback<T> implements Callback<T> {

    /**
     * Weak so a pending request does not keep a destroyed Activity alive; get() may return null
     * once the context is collected, so check before use.
     */
    private WeakReference<Context> mContextReference;

    public ContextCallback(Context context) {
        mContextReference = new WeakReference<>(context);
    }
    public WeakReference<Context> getContextReference() {
        return this.mContextReference;
    }
}
