/*
 * Records every exception that reaches this coroutine context element to Firebase Crashlytics,
 * with no other handling.
 */
package com.galmezo.petpartner.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is only recorded and not rethrown, so any coroutine launched with this
        // element in its context finishes without further reporting.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
