/*
 * Tests the fourth tab of MainTabActivity and the pickers it opens for a result. `pick` clicks a
 * tab control, builds the requested picker from the intent, lets the test choose, and hands the
 * picker's result back to the tab as the system would. Timer tests press start, create
 * TimerNotificationService from the started intent by hand, and advance the main looper to check
 * the countdown text and the foreground notification.
 */
package com.calrolix.ulpkdb.picker

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrolix.ulpkdb.MainTabActivity
import com.mh.wifi.stdwf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    /**
     * Lazy, so the activity is built on first use. JUnit creates a new test instance for each
     * test, so every test gets its own MainTabActivity.
     */
    private val main by lazy { Robolectric.buildActivity(MainTabActivity::class.java).setup().get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tab(): View {
        // Switches to the fourth tab. fragmentFour must then have a view, or requireView throws.
        main.findViewById<View>(R.id.ll_four).performClick()
        idle()
        return main.fragmentFour!!.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun cell(picker: Activity, list: Int, index: Int): View {
        // Idles first so the adapter's rows are attached. getChildAt counts attached children,
        // which match adapter positions only while the list is unscrolled.
        idle()
        return picker.findViewById<RecyclerView>(list).getChildAt(index)
    }

    /** Clicks `open` on the tab, runs the picker it starts through `pick`, and hands the picker's result back. */
    private fun pick(tab: View, open: Int, cls: Class<out Activity>, pick: (Activity) -> Unit): Intent {
        tab.findViewById<View>(open).performClick()
        // Consumes the started-for-result intent. Its extras carry the tab's current value to the
        // picker.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(cls.name, request.component!!.className)
        val picker = Robolectric.buildActivity(cls, request).setup().get()
        pick(picker)
        assertTrue(picker.isFinishing)
        // Delivers the picker's result code and data to the tab, which then updates its display.
        shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return request
    }

    @Test
    fun pickTime() {
        val tab = tab()
        assertEquals("5分钟", text(tab, R.id.tv_time))
        // The request carries the current 5 minutes. Picking cell 3 sets the tab to 30 minutes.
        val request = pick(tab, R.id.tv_time, TimePickerActivity::class.java) { cell(it, R.id.rcv_time_item, 3).performClick() }
        assertEquals(5, request.getIntExtra("time", 0))
        assertEquals("30分钟", text(tab, R.id.tv_time))
    }

    @Test
    fun pickStyle() {
        val tab = tab()
        val request = pick(tab, R.id.iv_style, StylePickerActivity::class.java) {
            cell(it, R.id.rcv_style, 2).performClick()
            it.findViewById<View>(R.id.tv_save).performClick()
        }
        // The request carries the current style 1. Picking cell 2 and saving shows icon_style3, so
        // cell index is the style number minus one.
        assertEquals(1, request.getIntExtra("style", 0))
        val icon = tab.findViewById<ImageView>(R.id.iv_style).drawable
        assertEquals(R.drawable.icon_style3, shadowOf(icon).createdFromResId)
    }

    @Test
    fun exactlyOneStyleStaysChecked() {
        // A request for style 3 preselects cell 2.
        val picker = Robolectric.buildActivity(StylePickerActivity::class.java, Intent().putExtra("style", 3)).setup().get()
        val checked = { (0..3).filter { cell(picker, R.id.rcv_style, it).isSelected } }
        assertEquals(listOf(2), checked())
        // Clicking the already checked cell leaves it checked rather than clearing it, so exactly
        // one cell stays selected.
        cell(picker, R.id.rcv_style, 2).performClick()
        assertEquals(listOf(2), checked())
        cell(picker, R.id.rcv_style, 0).performClick()
        assertEquals(listOf(0), checked())
    }

    @Test
    fun timerRunsOutOrStopsAndServiceLeavesForeground() {
        val tab = tab()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric does not run started services by itself, so `run` creates the service and
        // calls startCommand on it directly.
        val run = {
            tab.findViewById<View>(R.id.tv_start).performClick()
            val started = shadowOf(app).nextStartedService
            assertEquals(TimerNotificationService::class.java.name, started.component!!.className)
            Robolectric.buildService(TimerNotificationService::class.java, started).create().startCommand(0, 1)
        }
        val first = run()
        val service = first.get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("Notifa"))
        // 61 seconds into the 5-minute timer the tab reads 03:59, since 300 − 61 = 239 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("03:59", text(tab, R.id.tv_time))
        assertEquals("停止", text(tab, R.id.tv_start))
        // Four more minutes pass the end. The tab goes back to 5 minutes and the service leaves
        // the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertEquals("5分钟", text(tab, R.id.tv_time))
        assertNull(shadowOf(service).lastForegroundNotification)

        val again = run()
        assertNotNull(shadowOf(again.get()).lastForegroundNotification)
        // Stopping early also resets the button and removes the second service's foreground
        // notification.
        tab.findViewById<View>(R.id.tv_start).performClick()
        assertEquals("开始", text(tab, R.id.tv_start))
        assertNull(shadowOf(again.get()).lastForegroundNotification)
        first.destroy()
        again.destroy()
    }
}
