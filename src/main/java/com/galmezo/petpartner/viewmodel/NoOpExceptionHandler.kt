/*
 * Coroutine exception handler that ignores every exception passed to it, and registers itself
 * under the handler key given to its constructor.
 */
package com.galmezo.petpartner.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class NoOpExceptionHandler(key: CoroutineExceptionHandler.Key) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
