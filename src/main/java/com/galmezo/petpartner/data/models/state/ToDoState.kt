/*
 * Classifies a to-do by timing, giving each state two string labels used for analytics events.
 */
package com.galmezo.petpartner.data.models.state

enum class ToDoState(
    val analyticsValue: String,
    val enterToDoAnalyticsValue: String
)  {
    EARLY("early", "due_later"),
    ON_TIME("on_time", "due_today"),
    LATE("late", "past_due"),
    NO_DATE("", "due_later")
}
