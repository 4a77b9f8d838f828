/*
 * Batches modifier-node updates and removals, each paired with an ActionHolder key, and processes
 * them in one scheduled flush. The enqueue calls append to parallel vectors and ask the owner for
 * a single callback. flush walks the subtree below each queued node that is still attached and
 * collects the nodes that consume the key. It then clears the queues and calls onInvalidated once
 * on each collected node. A walk stops going down a branch at any node that itself provides the
 * key.
 */
package app.nodes

import app.collections.MutableVector
import app.tree.AggregateNode
import app.tree.LayoutNodeEntry
import app.tree.ModifierNodeBase
import app.tree.Owner
import app.tree.collectChildNodes
import app.tree.kindMask
import app.tree.popNode
import app.tree.toLayoutNodeEntry
import app.util.Preconditions
import ui.modifier.ModifierNodeItem

/**
 * Collects node updates and removals together with their action keys and, on [flush],
 * notifies the nodes below them that read one of those keys.
 */
internal class InvalidationQueue(private val owner: Owner) {
    /**
     * True while a flush callback is pending, so repeated enqueues share one callback.
     */
    private var scheduled = false
    /**
     * nodeUpdates[i] pairs with updateHandlers[i], and nodeRemovals[i] pairs with
     * removalHandlers[i]. The enqueue methods always add to both vectors of a pair together.
     */
    private val nodeUpdates = MutableVector<ModifierNodeBase>(arrayOfNulls(16), 0)
    private val updateHandlers = MutableVector<ActionHolder<*>>(arrayOfNulls(16), 0)
    private val nodeRemovals = MutableVector<LayoutNodeEntry>(arrayOfNulls(16), 0)
    private val removalHandlers = MutableVector<ActionHolder<*>>(arrayOfNulls(16), 0)

    /**
     * Walks the subtree below this node and adds to [visitedNodes] every node that reads [key].
     * A branch is not followed further once a node there provides [key] itself.
     */
    private fun ModifierNodeItem.visitSubtreeIf(
        key: ActionHolder<*>,
        visitedNodes: MutableSet<Any>
    ) {
        val type = kindMask(32)
        if (!layoutNode.isAttached) {
            Preconditions.throwIllegalState("visitSubtreeIf called on an unattached node")
        }
        // This is a depth-first stack of nodes still to scan. It starts from the layout node's
        // child or, when there is none, from the child nodes collected from the layout node.
        val nodes = MutableVector<ModifierNodeItem>(arrayOfNulls(16), 0)
        val first = layoutNode.child
        if (first == null) {
            nodes.collectChildNodes(layoutNode, includeTail = false)
        } else {
            nodes.add(first)
        }
        outer@ while (nodes.size != 0) {
            val node = nodes.removeAt(nodes.size - 1)
            if (node.aggregateChildKindSet and type != 0) {
                // Seems like at least one node under here may match, traverse!
                var child: ModifierNodeItem? = node
                while (child != null) {
                    if (child.kindSet and type != 0) {
                        var sync: ModifierNodeItem? = child
                        var async: MutableVector<ModifierNodeItem>? = null
                        // sync is the node being examined. async holds extra branches when an
                        // aggregate node has more than one matching child, and popNode takes the
                        // next one from it.
                        while (sync != null) {
                            if (sync is ActionProviderNode) {
                                val delegate: ActionProviderNode = sync
                                // A node is collected only if it is a ModifierNodeBase, its marker
                                // is a ComposedNodeMarker, and the key is among its consumed
                                // actions.
                                if (delegate is ModifierNodeBase && delegate.markComposedNode() is ComposedNodeMarker && key in delegate.consumedActions) {
                                    visitedNodes.add(delegate)
                                }
                                // Providing the key shadows it for everything below.
                                // continue@outer skips the rest of this chain and the
                                // collectChildNodes call, so none of its descendants are pushed.
                                if (key in delegate.actionSet) continue@outer
                            } else if (sync.kindSet and type != 0 && sync is AggregateNode) {
                                var child2: ModifierNodeItem? = sync.firstChild
                                var branches = 0
                                while (child2 != null) {
                                    if (child2.kindSet and type != 0) {
                                        // Example: if children X and Y both match, X first becomes
                                        // sync. On reaching Y, both are pushed to async and sync
                                        // is cleared, so the walk continues from popNode.
                                        branches++
                                        if (branches == 1) {
                                            sync = child2
                                        } else {
                                            if (async == null) {
                                                async = MutableVector(arrayOfNulls(16), 0)
                                            }
                                            if (sync != null) {
                                                async.add(sync)
                                                sync = null
                                            }
                                            async.add(child2)
                                        }
                                    }
                                    child2 = child2.child
                                }
                                // A single matching child is visited next without touching the stack
                                if (branches == 1) continue
                            }
                            sync = popNode(async)
                        }
                    }
                    child = child.child
                }
            }
            nodes.collectChildNodes(node, includeTail = false)
        }
    }

    fun enqueueNodeUpdate(node: ModifierNodeBase, key: ActionHolder<*>) {
        nodeUpdates.add(node)
        updateHandlers.add(key)
        scheduleFlush()
    }

    fun scheduleFlush() {
        if (!scheduled) {
            scheduled = true
            owner.scheduleCallback(::flush)
        }
    }

    fun enqueueNodeRemoval(node: ModifierNodeBase, key: ActionHolder<*>) {
        nodeRemovals.add(node.toLayoutNodeEntry())
        removalHandlers.add(key)
        scheduleFlush()
    }

    /**
     * Visits the subtrees of all queued removals and updates, empties the queues and then
     * invalidates every node found.
     */
    fun flush() {
        // This is cleared first so that any enqueue made during onInvalidated below schedules a
        // new flush. By then the queues are already empty.
        scheduled = false
        // The set is shared by removals and updates. A node reached from several queued entries,
        // for example two updates under the same ancestor, is therefore invalidated only once.
        val updatedSet = HashSet<Any>()
        val removals = nodeRemovals.content
        for (i in 0 until nodeRemovals.size) {
            val nodeEntryToRemove = removals[i] as LayoutNodeEntry
            val action = removalHandlers.content[i] as ActionHolder<*>

            // A removal is walked from the root item of its stored layout-node entry, not from the
            // removed node itself. Detached roots are skipped.
            val modifierNodeToRemove = nodeEntryToRemove.state.rootItem
            if (modifierNodeToRemove.isAttached) {
                modifierNodeToRemove.visitSubtreeIf(action, updatedSet)
            }
        }
        nodeRemovals.clear()
        removalHandlers.clear()
        val updates = nodeUpdates.content
        for (i in 0 until nodeUpdates.size) {
            val nodeToInvalidate = updates[i] as ModifierNodeBase

            val modifierNodeToInvalidate: ModifierNodeItem = nodeToInvalidate
            if (modifierNodeToInvalidate.isAttached) {
                modifierNodeToInvalidate.visitSubtreeIf(
                    updateHandlers.content[i] as ActionHolder<*>,
                    updatedSet
                )
            }
        }
        nodeUpdates.clear()
        updateHandlers.clear()
        // Invalidation runs only after every walk has finished and the queues have been cleared.
        updatedSet.forEach { (it as ModifierNodeBase).onInvalidated() }
    }

    /**
     * This adds to the same update queue as enqueueNodeUpdate, so flush handles both in the same
     * way.
     */
    fun enqueueNodeInvalidation(node: ModifierNodeBase, key: ActionHolder<*>) {
        nodeUpdates.add(node)
        updateHandlers.add(key)
        scheduleFlush()
    }
}
