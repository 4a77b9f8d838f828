package androidx.activity

import java.util.concurrent.Executor

class a0_2 internal constructor(
    executor: Executor,
    reportFullyDrawn: () -> Unit
) {

    private val executor: Executor = executor
    private val reportFullyDrawn: () -> Unit = reportFullyDrawn
    private val lock: Any = Any()
    private var reporterCount = 0
    private var reportPosted = false
    private var reportedFullyDrawn = false
    private val onReportCallbacks = ArrayList<() -> Unit>()

    /**
     * Reports only when reporterCount is zero and reportedFullyDrawn is unset; reportPosted is
     * cleared either way.
     */
    private val reportRunnable = Runnable {
        synchronized(lock) {
            reportPosted = false
            if (reporterCount == 0 && !reportedFullyDrawn) {
                reportFullyDrawn.invoke()
                b()
            }
        }
    }

    /**
     * Sets reportedFullyDrawn, then runs each queued callback once under the lock and empties the
     * queue.
     */
    fun b() {
        synchronized(lock) {
            reportedFullyDrawn = true
            for (callback in onReportCallbacks) {
                callback()
            }
            onReportCallbacks.clear()
        }
    }

    fun c(): Boolean {
        synchronized(lock) { return reportedFullyDrawn }
    }
}
