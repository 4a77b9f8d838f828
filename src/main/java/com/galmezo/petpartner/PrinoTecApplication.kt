/*
 * Counts the activities that are between onStart and onStop, using lifecycle callbacks registered
 * in onCreate; inForeground and isInForeground both report whether that count is above zero.
 */
package com.galmezo.petpartner

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's Application: tracks whether any of its activities is in the foreground. */
class PrinoTecApplication : Application(), Application.ActivityLifecycleCallbacks {
  private var startedActivities = 0

  val inForeground: Boolean
    get() = startedActivities > 0

  val isInForeground: Boolean
    get() = inForeground

  override fun onCreate() {
    super.onCreate()
    registerActivityLifecycleCallbacks(this)
  }

  override fun onActivityStarted(activity: Activity) {
    // When one activity opens another, the new one starts before the old one stops, so the count
    // goes 1, 2, 1 and never reads zero in between.
    startedActivities++
  }

  override fun onActivityStopped(activity: Activity) {
    startedActivities--
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityResumed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}
}
