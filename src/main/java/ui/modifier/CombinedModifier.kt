/*
 * Joins two Modifiers into one chain with outer first. fold visits every outer element before any
 * inner one. all needs both parts to pass. Equality and hash code depend on both parts in order.
 */
package ui.modifier

import androidx.compose.ui.Modifier

class CombinedModifier(
    val outer: Modifier,
    val inner: Modifier
) : Modifier {

    override fun <R> fold(initial: R, operation: (R, Modifier.Element) -> R): R {
        return inner.fold(outer.fold(initial, operation), operation)
    }

    override fun all(predicate: (Modifier.Element) -> Boolean): Boolean {
        return outer.all(predicate) && inner.all(predicate)
    }

    override fun equals(other: Any?): Boolean =
        other is CombinedModifier && outer == other.outer && inner == other.inner

    override fun hashCode(): Int = outer.hashCode() + 31 * inner.hashCode()

    /**
     * Element strings are joined with ", " inside brackets, for example "[a, b]".
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
