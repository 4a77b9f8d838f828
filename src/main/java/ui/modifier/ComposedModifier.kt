/*
 * composed appends a DelegatableNodeMarker that holds the materialize lambda and the inspector
 * info. materializeCurrent and materializeInComposition later rebuild the chain, replacing each
 * marker with the modifier its factory produces inside a replaceable group, while other elements
 * pass through unchanged.
 */
package ui.modifier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.NoInspectorInfo

fun Modifier.composed(
    inspectorInfo: InspectorInfo.() -> Unit = NoInspectorInfo,
    materialize: @Composable Modifier.() -> Modifier,
): Modifier {
    return then(
        DelegatableNodeMarker(
            inspectorInfo = inspectorInfo,
            factory = materialize,
        )
    )
}

fun Composer.materializeCurrent(modifier: Modifier): Modifier {
    return materializeInternal(modifier)
}

private fun Composer.materializeInternal(modifier: Modifier): Modifier {
    // A chain with no markers is returned as it is, and no group is started.
    if (modifier.all { it !is DelegatableNodeMarker }) {
        return modifier
    }
    startReplaceableGroup(1219399079)
    // Folding from the empty Modifier keeps the elements in their original order.
    val result = modifier.fold(Modifier as Modifier) { acc, modifierCurrent ->
        val compiled = if (modifierCurrent is DelegatableNodeMarker) {
            // The stored factory is a composable lambda; invoke it with this composer directly
            @Suppress("UNCHECKED_CAST")
            val factory = modifierCurrent.factory as Modifier.(Composer, Int) -> Modifier
            // The factory runs with the empty Modifier as receiver and this composer. Its result
            // is materialized again, so any markers it returns are expanded too.
            materializeCurrent(factory(Modifier, this, 0))
        } else {
            modifierCurrent
        }
        acc.then(compiled)
    }
    endReplaceableGroup()
    return result
}

fun Composer.materializeInComposition(modifier: Modifier): Modifier {
    startReplaceGroup(439770924)
    val result = materializeInternal(modifier)
    endReplaceGroup()
    return result
}
