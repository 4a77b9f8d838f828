/*
 * Writes a fixed startup-completion message to the crash logger under the HomeScreen tag.
 */
package com.galmezo.petpartner.viewmodel

import analytics.CrashLogger

/** Logs completion of startup jobs. */
class StartupCompletionLogger {
  suspend operator fun invoke() {
    CrashLogger.instance.log("HomeScreen", "Home | mainStartupJob: all jobs have completed ✅")
  }
}
