package analytics

/**
 * A screen that can be reported as a Firebase Analytics screen view.
 */
interface ScreenView {
    val screenName: String
    val category: String
}
