/*
 * Wraps a function as a LiveData Observer that forwards each change to it. Equality and hash code
 * come from the wrapped function, so two wrappers around the same function count as the same
 * observer.
 */
package com.galmezo.petpartner.view.fragments.appointment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ChangeObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is Observer<*> || other !is FunctionAdapter) false
        else getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
