package analytics

/**
 * Kind of user or app action a tracked analytics event stands for; the value is the first part of
 * the event name (for example "tap" in "tap_save_youTab").
 */
enum class AnalyticsAction(val value: String) {
    TAP("tap"),
    SAVE("save"),
    LOAD("load"),
    API("api"),
    ERROR("error");
}
