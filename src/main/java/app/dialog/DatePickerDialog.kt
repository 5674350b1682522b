/*
 * Sets up three NumberPicker wheels from the current Calendar and keeps the day wheel's upper
 * bound in step with the chosen year and month. Confirming passes the three values to the
 * listener, if one is set, and closes the dialog.
 */
package app.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.BaseDialog
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Year, month and day wheels opening on today; type 1 shows the year wheel only, 2 year and
 * month, 3 all three. Confirm reports the wheels' values.
 */
class DatePickerDialog(val activity: FragmentActivity, val type: Int) : BaseDialog(activity) {
    private var listener: OnDateSelectedListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_date_picker
    override fun getDimAmount(): Float = 0.8f

    override fun initView() {
        setCancelable(true)
        val calendar = Calendar.getInstance()
        val year = findViewById<NumberPicker>(R.id.year)
        val month = findViewById<NumberPicker>(R.id.month)
        val day = findViewById<NumberPicker>(R.id.day)
        // Years run from 20 before to 100 after the current year.
        year.minValue = calendar.get(Calendar.YEAR) - 20
        year.maxValue = calendar.get(Calendar.YEAR) + 100
        year.value = calendar.get(Calendar.YEAR)
        month.minValue = 1
        month.maxValue = 12
        // Calendar months count from 0 and the wheels from 1, hence +1 here and -1 in onChange.
        month.value = calendar.get(Calendar.MONTH) + 1
        // Hidden wheels still hold today's month and day, and confirm reports them: type 1 gives
        // the chosen year with the current month and day.
        month.visibility = if (type >= 2) View.VISIBLE else View.GONE
        day.minValue = 1
        day.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        day.value = calendar.get(Calendar.DAY_OF_MONTH)
        day.visibility = if (type >= 3) View.VISIBLE else View.GONE
        // The day wheel follows the chosen month's length.
        val onChange = NumberPicker.OnValueChangeListener { _, _, _ ->
            val chosen = Calendar.getInstance()
            // Sets the first of the chosen month: a leap-year February gives a maximum of 29,
            // other Februaries 28, and April 30.
            chosen.set(year.value, month.value - 1, 1)
            day.maxValue = chosen.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        year.setOnValueChangedListener(onChange)
        month.setOnValueChangedListener(onChange)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onDateSelected(year.value, month.value, day.value)
            dismiss()
        }
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        this.listener = listener
    }

    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
