/*
 * Reports exceptions from coroutines that use this element as their exception handler to Firebase
 * Crashlytics, without showing anything to the user.
 */
package com.galmezo.petpartner.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CrashReportHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The context argument is ignored, and only the throwable is recorded.
        FirebaseCrashlytics.getInstance().recordException(exception)

    }
}
