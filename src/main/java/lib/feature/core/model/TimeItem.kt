package lib.feature.core.model

/** One row of TimePickerActivity: a duration in minutes and whether it is the chosen one. */
class TimeItem(val minutes: Int, var isChecked: Boolean)
