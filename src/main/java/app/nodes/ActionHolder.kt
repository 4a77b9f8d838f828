/*
 * Holds an action function that serves as a key for invalidation lookups.
 */
package app.nodes

sealed class ActionHolder<T>(val action: () -> T) {}
