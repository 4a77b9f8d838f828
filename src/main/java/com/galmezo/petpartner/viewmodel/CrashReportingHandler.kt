/*
 * Reports any exception a coroutine leaves uncaught to Firebase Crashlytics, and can be installed
 * in a coroutine context as its CoroutineExceptionHandler element.
 */
package com.galmezo.petpartner.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Handles uncaught exceptions in coroutines by reporting them to Crashlytics.
 */
class CrashReportingHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Reports the exception as non-fatal and does nothing else, so the failed coroutine ends
     * without a retry.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
