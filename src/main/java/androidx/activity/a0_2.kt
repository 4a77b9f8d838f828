package androidx.activity

import java.util.concurrent.Executor

class a0_2 internal constructor(
    executor: Executor,
    reportFullyDrawn: () -> Unit
) {

    private val a: Executor = executor
    private val b: () -> Unit = reportFullyDrawn
    private val c: Any = Any()
    private var d = 0
    private var e = false
    private var f = false
    private val g = ArrayList<() -> Unit>()

    /**
     * Reports only when d is zero and f is unset; e is cleared either way.
     */
    private val h = Runnable {
        synchronized(c) {
            e = false
            if (d == 0 && !f) {
                b.invoke()
                b()
            }
        }
    }

    /**
     * Sets f, then runs each queued callback once under the lock and empties the queue.
     */
    fun b() {
        synchronized(c) {
            f = true
            for (callback in g) {
                callback()
            }
            g.clear()
        }
    }

    fun c(): Boolean {
        synchronized(c) { return f }
    }
}
