/*
 * Keeps the CPU running briefly for alarm wake-ups while the screen is not interactive.
 */
package app.power

import android.content.Context
import android.os.PowerManager

internal object WakeLockManager {
    private var wakeLock: PowerManager.WakeLock? = null

    fun acquireWakeLock(context: Context) {
        wakeLock?.release()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // No lock is taken while the device is interactive. Otherwise a partial wake lock is
        // acquired with a 3000 ms timeout, so it ends on its own.
        if (powerManager.isInteractive) return
        powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "exampleapp:ExampleAppAlarmWakeup"
        ).acquire(3000)
    }

    fun releaseWakeLock() {
        wakeLock?.release()
        wakeLock = null
    }
}
