/*
 * Holds a snapshot record of a state list: its items, size and modification count.
 */
package app.statelist

import app.state.StateRecordList

internal class StateListRecord<T>(
    snapshotId: Long,
    items: StateRecordList<T>
) : StateRecord(snapshotId) {
    var items: StateRecordList<T> = items
    var size = 0
    var modifications = 0

    override fun assign(value: StateRecord) {
        // The copy happens under the shared lock so the three fields are taken together. value
        // must be a StateListRecord, or the cast throws.
        synchronized(StateListSync.lock()) {
            value as StateListRecord<T>
            items = value.items
            size = value.size
            modifications = value.modifications
        }
    }

    /**
     * The new record shares the items reference. Its size and modifications start at 0 until
     * assign copies them.
     */
    override fun create(snapshotId: Long): StateRecord = StateListRecord(snapshotId, items)
}
