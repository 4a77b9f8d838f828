package helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats a to-do's event time the way the to-do list shows it, e.g. "3:30PM on 4/1/25".
 */
class ToDoDateFormatter {

    private val format = SimpleDateFormat("h:mma 'on' M/d/yy", Locale.getDefault())

    fun format(date: Date): String = format.format(date)
}
