/*
 * Drives the date range dialog through Robolectric. The test picks a start date, switches to the
 * end field, and then presses confirm with three end dates: two are refused with a toast and the
 * third is accepted. The listener records the chosen range as "start..end", so a null value means
 * no range has been delivered yet.
 */
package app.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.bill.BillKit.pick
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DateRangeDialogTest {
    @Test
    fun endMustFollowStartWithinTwelveMonths() {
        val dialog = DateRangeDialog(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        var range: String? = null
        dialog.setOnRangeSelectListener(object : DateRangeDialog.OnRangeSelectListener {
            override fun onRangeSelected(startTime: String?, endTime: String?) {
                range = "$startTime..$endTime"
            }
        })
        dialog.show()
        // The three pickers serve both fields; the test relies on the values going to whichever
        // field was selected last, which is the start field until tv_end_time is clicked.
        fun set(year: Int, month: Int, day: Int) {
            dialog.findViewById<NumberPicker>(R.id.year).pick(year)
            dialog.findViewById<NumberPicker>(R.id.month).pick(month)
            dialog.findViewById<NumberPicker>(R.id.day).pick(day)
        }
        val confirm = dialog.findViewById<View>(R.id.tv_confirm)
        set(2024, 1, 15)
        dialog.findViewById<View>(R.id.tv_end_time).performClick()
        set(2025, 2, 15)
        // From 2024-01-15 to 2025-02-15 is thirteen months, so confirm must refuse the range with
        // the twelve-month toast.
        confirm.performClick()
        assertEquals("请选择间隔小于12个月时间", ShadowToast.getTextOfLatestToast())
        set(2024, 1, 15)
        // An end equal to the start is refused too, so the end has to be strictly later than the
        // start.
        confirm.performClick()
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast())
        // Null here shows that neither refused range reached the listener.
        assertNull(range)
        set(2025, 1, 15)
        // Exactly twelve months, 2024-01-15 to 2025-01-15, is accepted; the listener gets
        // zero-padded dates and the dialog closes.
        confirm.performClick()
        assertEquals("2024-01-15..2025-01-15", range)
        assertFalse(dialog.isShowing)
    }
}
