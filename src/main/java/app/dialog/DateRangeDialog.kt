/*
 * Shows a dialog where the user edits a start date and an end date with year, month and day
 * wheels, then confirms the range. The two labels act as a toggle. Whichever label is selected
 * receives each wheel change through saveSelectedDate, which writes the zero-padded date into
 * startTime or endTime and into that label. A year or month change first calls updateDayRange to
 * fit the day wheel to that month. On confirm, the order and span of the range are checked before
 * the listener gets both strings and the dialog closes.
 */
package app.dialog

import android.animation.AnimatorSet
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.utils.DateUtils
import app.common.util.ToastUtils
import app.ui.dialog.BaseDialog
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateRangeDialog(val activity: FragmentActivity) : BaseDialog(activity) {
    private var listener: OnRangeSelectListener? = null
    /**
     * onConfirm strips the dashes and converts this to Int, and also parses it with yyyy-MM-dd, so
     * startTime and endTime must keep that form.
     */
    private var startTime: String? = null
    private var endTime: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_date_range
    override fun getExitAnimator(): AnimatorSet? = null
    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getDimAmount(): Float = 0.8f

    override fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Marks the start label as the target of wheel changes, so saveSelectedDate writes
        // startTime until the end label is tapped.
        findViewById<TextView>(R.id.tv_start_time).isSelected = true
        startTime = DateUtils.formatDate(DateUtils.getStartDate())
        endTime = DateUtils.formatDate(DateUtils.getEndDate())
        findViewById<TextView>(R.id.tv_start_time).text = startTime.toString()
        findViewById<TextView>(R.id.tv_end_time).text = endTime.toString()

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // For a current year Y the wheel spans Y-20 to Y+100, which is 121 entries, and each entry
        // gets one label from the loop below.
        val startYear = currentYear - 20
        val endYear = currentYear + 100
        findViewById<NumberPicker>(R.id.year).minValue = startYear
        findViewById<NumberPicker>(R.id.year).maxValue = endYear
        findViewById<NumberPicker>(R.id.year).setWheelItemCount(3)
        findViewById<NumberPicker>(R.id.year).setSelectedTextColor(activity.resources.getColor(R.color.date_picker_selected))
        findViewById<NumberPicker>(R.id.year).setDividerColor(activity.resources.getColor(R.color.date_picker_divider))

        val years = mutableListOf<String>()
        for (i in startYear..endYear) {
            years.add("${i}年")
        }
        findViewById<NumberPicker>(R.id.year).displayedValues = years.toTypedArray()
        // The wheels open on today's year, month and day, independent of the values already held
        // in startTime and endTime.
        findViewById<NumberPicker>(R.id.year).value = calendar.get(Calendar.YEAR)
        findViewById<NumberPicker>(R.id.year).setOnValueChangedListener { picker, oldVal, newVal ->
            updateDayRange()
            // The day resets to the day of month captured when the dialog opened, not the
            // previously chosen day.
            // It is capped at the month's last day, since a larger value would wrap round the
            // wheel to another day.
            findViewById<NumberPicker>(R.id.day).value = minOf(calendar.get(Calendar.DAY_OF_MONTH), findViewById<NumberPicker>(R.id.day).maxValue)
            saveSelectedDate()
        }

        findViewById<NumberPicker>(R.id.month).visibility = View.VISIBLE
        // Labels are indexed from 0 while the wheel values run from 1 to 12, so label i names
        // month i+1.
        val months = arrayOfNulls<String>(12)
        for (i in months.indices) {
            months[i] = "${i + 1}月"
        }
        findViewById<NumberPicker>(R.id.month).minValue = 1
        findViewById<NumberPicker>(R.id.month).maxValue = 12
        findViewById<NumberPicker>(R.id.month).setWheelItemCount(3)
        findViewById<NumberPicker>(R.id.month).setSelectedTextColor(activity.resources.getColor(R.color.date_picker_selected))
        findViewById<NumberPicker>(R.id.month).setDividerColor(activity.resources.getColor(R.color.date_picker_divider))
        findViewById<NumberPicker>(R.id.month).displayedValues = months
        // Calendar.MONTH is zero-based, so one is added here and subtracted again in
        // updateDayRange.
        findViewById<NumberPicker>(R.id.month).value = calendar.get(Calendar.MONTH) + 1
        findViewById<NumberPicker>(R.id.month).setOnValueChangedListener { picker, oldVal, newVal ->
            updateDayRange()
            findViewById<NumberPicker>(R.id.day).value = minOf(calendar.get(Calendar.DAY_OF_MONTH), findViewById<NumberPicker>(R.id.day).maxValue)
            saveSelectedDate()
        }

        findViewById<NumberPicker>(R.id.day).visibility = View.VISIBLE
        findViewById<NumberPicker>(R.id.day).minValue = 1
        // The day maximum and labels are fitted to the current month before the initial day value
        // is assigned.
        updateDayRange()
        findViewById<NumberPicker>(R.id.day).value = calendar.get(Calendar.DAY_OF_MONTH)
        // A day change only rewrites the selected date and leaves the range of days unchanged.
        findViewById<NumberPicker>(R.id.day).setOnValueChangedListener { picker, oldVal, newVal ->
            saveSelectedDate()
        }

        findViewById<TextView>(R.id.tv_start_time).setOnClickListener { selectStartTime(it) }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener { selectEndTime(it) }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirm(it) }
    }

    /**
     * Switches wheel output to the start label and restyles both labels; the wheels are not moved,
     * so the next change writes the wheels' current date into startTime.
     */
    private fun selectStartTime(v: View) {
        findViewById<TextView>(R.id.tv_start_time).isSelected = true
        findViewById<TextView>(R.id.tv_end_time).isSelected = false
        findViewById<TextView>(R.id.tv_start_time).setTextColor(activity.resources.getColor(R.color.date_label_selected_text))
        findViewById<TextView>(R.id.tv_start_time).setBackgroundResource(R.drawable.bg_date_label_selected)
        findViewById<TextView>(R.id.tv_end_time).setTextColor(activity.resources.getColor(R.color.date_label_text))
        findViewById<TextView>(R.id.tv_end_time).setBackgroundResource(R.drawable.bg_date_label)
    }

    private fun selectEndTime(v: View) {
        findViewById<TextView>(R.id.tv_end_time).isSelected = true
        findViewById<TextView>(R.id.tv_start_time).isSelected = false
        findViewById<TextView>(R.id.tv_end_time).setTextColor(activity.resources.getColor(R.color.date_label_selected_text))
        findViewById<TextView>(R.id.tv_end_time).setBackgroundResource(R.drawable.bg_date_label_selected)
        findViewById<TextView>(R.id.tv_start_time).setTextColor(activity.resources.getColor(R.color.date_label_text))
        findViewById<TextView>(R.id.tv_start_time).setBackgroundResource(R.drawable.bg_date_label)
    }

    /**
     * With no listener set nothing happens, and the dialog stays open.
     */
    private fun onConfirm(v: View) {
        listener?.let {
            // With zero-padded yyyy-MM-dd, removing the dashes gives a number whose order matches
            // date order; 2024-03-05 becomes 20240305. Equal dates fail the strict comparison.
            val startValue = startTime.toString().trim().replace("-", "").toInt()
            val endValue = endTime.toString().trim().replace("-", "").toInt()
            if (startValue < endValue) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val startDate = sdf.parse(startTime.toString().trim())
                val endDate = sdf.parse(endTime.toString().trim())
                // A span of at most 12 whole months is passed on; a longer span shows a toast and
                // leaves the dialog open.
                val monthsBetween = monthsBetween(startDate, endDate)
                if (monthsBetween <= 12) {
                    it.onRangeSelected(startTime.toString(), endTime.toString())
                    dismiss()
                } else {
                    ToastUtils.show("请选择间隔小于12个月时间")
                }
            } else {
                ToastUtils.show("结束时间应大于开始时间")
            }
        }
    }

    // Whole months from date1 to date2; an unfinished last month is not counted.
    private fun monthsBetween(date1: Date, date2: Date): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        val year1 = cal1[Calendar.YEAR]
        val month1 = cal1[Calendar.MONTH]
        val day1 = cal1[Calendar.DAY_OF_MONTH]
        val year2 = cal2[Calendar.YEAR]
        val month2 = cal2[Calendar.MONTH]
        val day2 = cal2[Calendar.DAY_OF_MONTH]
        // From the 31st of one month to the 29th of the next, the month fields give 1, then day2 <
        // day1 lowers it to 0. Across a year, December (11) to January (0) gives 12 - 11 = 1.
        var diffMonth = (year2 - year1) * 12 + (month2 - month1)
        if (day2 < day1) {
            diffMonth -= 1
        }
        return diffMonth
    }

    /**
     * Index i holds the label for day i+1, and the array length must equal the number of values on
     * the day wheel, 1 to count.
     */
    private fun dayLabels(count: Int): Array<String?> {
        val days = arrayOfNulls<String>(count)
        for (i in days.indices) {
            days[i] = "${i + 1}日"
        }
        return days
    }

    fun setDates(start: String, end: String) {
        findViewById<TextView>(R.id.tv_start_time).text = start
        findViewById<TextView>(R.id.tv_end_time).text = end
    }

    /**
     * Recomputes the day wheel's maximum and labels from the current year and month wheel values.
     */
    private fun updateDayRange() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = findViewById<NumberPicker>(R.id.year).value
        calendar[Calendar.MONTH] = findViewById<NumberPicker>(R.id.month).value - 1
        calendar[Calendar.DAY_OF_MONTH] = 1
        // Rolling back from the 1st wraps to the last day of the same month.
        calendar.roll(Calendar.DAY_OF_MONTH, -1)
        // For February of a leap year this yields 29, so the wheel gets values 1 to 29 and 29
        // labels.
        val maxDays = calendar[Calendar.DAY_OF_MONTH]
        findViewById<NumberPicker>(R.id.day).maxValue = maxDays
        findViewById<NumberPicker>(R.id.day).displayedValues = dayLabels(maxDays)
    }

    fun setOnRangeSelectListener(listener: OnRangeSelectListener) {
        this.listener = listener
    }

    /**
     * Writes the wheels' date as yyyy-MM-dd into the selected label and field; month 3 and day 7
     * give "-03-07". If neither label is selected, nothing changes.
     */
    private fun saveSelectedDate() {
        val year = findViewById<NumberPicker>(R.id.year)
        val month = findViewById<NumberPicker>(R.id.month)
        val day = findViewById<NumberPicker>(R.id.day)
        if (findViewById<TextView>(R.id.tv_start_time).isSelected) {
            startTime = "${year.value}-${if (month.value < 10) "0${month.value}" else month.value}-${if (day.value < 10) "0${day.value}" else day.value}"
            findViewById<TextView>(R.id.tv_start_time).text = startTime
        } else if (findViewById<TextView>(R.id.tv_end_time).isSelected) {
            endTime = "${year.value}-${if (month.value < 10) "0${month.value}" else month.value}-${if (day.value < 10) "0${day.value}" else day.value}"
            findViewById<TextView>(R.id.tv_end_time).text = endTime
        }
    }

    /**
     * Receives the confirmed startTime and endTime strings in the same form the labels show.
     */
    interface OnRangeSelectListener {
        fun onRangeSelected(startTime: String?, endTime: String?)
    }
}
