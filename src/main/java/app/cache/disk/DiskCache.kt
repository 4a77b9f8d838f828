/*
 * Stores each entry as two files, metadata and data, in a DiskLruCache capped at maxSize under
 * directory. Keys go through the private hash extension before any lookup. The nested editor and
 * snapshot wrappers map metadata and data to file indexes 0 and 1, and they turn into each other
 * through edit and newSnapshot.
 */
package app.cache.disk

import fe.j0_2
import sf.a0_2
import sf.h_2
import sf.k_2

class DiskCache(
    val maxSize: Long,
    val directory: a0_2,
    override val fileSystem: k_2,
    cleanupDispatcher: j0_2,
) : Cache {

    /**
     * valueCount is ENTRIES, so every entry holds exactly the two files that METADATA and DATA
     * index.
     */
    private val lruCache = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        maxSize = maxSize,
        appVersion = VERSION,
        valueCount = ENTRIES,
        dispatcher = cleanupDispatcher,
    )

    /**
     * Returns null when the underlying cache gives no editor for the hashed key.
     */
    override fun edit(key: String): Cache.Editor? = lruCache.edit(key.hash())?.let(::DiskCacheEditor)

    override fun get(key: String): Cache.Snapshot? = lruCache.get(key.hash())?.let(::DiskCacheSnapshot)

    private fun String.hash() = h_2.q.d(this).F().q()

    companion object {

        /** Index of the metadata file in each entry. */
        private const val METADATA = 0

        /** Index of the data file in each entry. */
        private const val DATA = 1

        /** The number of files in each entry. */
        private const val ENTRIES = 2

        /** The version of this cache. */
        private const val VERSION = 1
    }

    private class DiskCacheEditor(
        private val editor: DiskLruCache.Editor,
    ) : Cache.Editor {

        override val metadata: a0_2 get() = editor.file(METADATA)
        override val data: a0_2 get() = editor.file(DATA)

        override fun abort() {
            editor.abort()
        }

        override fun newSnapshot(): DiskCacheSnapshot? = editor.newSnapshot()?.let(::DiskCacheSnapshot)
    }

    private class DiskCacheSnapshot(
        private val snapshot: DiskLruCache.Snapshot,
    ) : Cache.Snapshot {

        override val metadata: a0_2 get() = snapshot.file(METADATA)
        override val data: a0_2 get() = snapshot.file(DATA)

        override fun close() {
            snapshot.close()
        }

        override fun edit(): DiskCacheEditor? = snapshot.edit()?.let(::DiskCacheEditor)
    }
}
