/*
 * Acts as a coroutine exception handler that both tells the user something failed and reports the
 * throwable to Crashlytics. The user always sees the same retry message through errorLiveData,
 * whatever the exception was.
 */
package com.galmezo.petpartner.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.utils.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorMessageHandler(key: CoroutineExceptionHandler.Key, val viewModel: PrinoTecViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Assigning LiveData.value directly requires the main thread.
        viewModel.errorLiveData.value = Resource.error(message = "Please try again in a moment")
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
