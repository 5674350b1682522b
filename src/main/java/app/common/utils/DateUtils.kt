package app.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Dates for the range dialog: it opens on the first of this month to today. */
object DateUtils {
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd").format(date)

    fun getStartDate(): Date = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.time

    fun getEndDate(): Date = Date()
}
