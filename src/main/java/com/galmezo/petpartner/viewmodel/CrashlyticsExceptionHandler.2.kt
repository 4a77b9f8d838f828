package com.galmezo.petpartner.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Reports uncaught coroutine failures to Crashlytics instead of letting them crash the app.
 */
class CrashlyticsExceptionHandler(key: CoroutineExceptionHandler.Key = CoroutineExceptionHandler) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is not rethrown, so the app keeps running after recording.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
