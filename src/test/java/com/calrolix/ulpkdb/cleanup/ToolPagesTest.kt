/*
 * Drives the Wi-Fi tool pages end to end under Robolectric. Each test starts from a tab button or
 * a prebuilt result page, advances virtual time, and checks which page is started next, what it
 * shows and which extras it carries. RxJava computation work runs on one TestScheduler, so `pass`
 * moves that clock and the main looper forward together. `next` chains the pages: it takes the
 * intent the previous page started, checks its class and whether the previous page finished, then
 * builds the new activity from that intent. Values kept through PushPreferences and PetAdapter are
 * also checked as side effects.
 */
package com.calrolix.ulpkdb.cleanup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.common.util.PetAdapter
import app.push.prefs.PushPreferences
import com.calrolix.ulpkdb.MainTabActivity
import com.mh.wifi.stdwf.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolPagesTest {
    /**
     * Shared virtual clock for every computation-scheduler timer created in a test. It never moves
     * unless `pass` advances it.
     */
    private val rxClock = TestScheduler()
    /**
     * Runs before each test, so timers created while activities are set up already land on
     * rxClock. Building an activity before this handler is installed would put its timers on a
     * real scheduler.
     */
    @Before fun rx() = RxJavaPlugins.setComputationSchedulerHandler { rxClock }
    /**
     * Puts back the default schedulers so the handler does not carry into other test classes.
     */
    @After fun reset() = RxJavaPlugins.reset()

    /**
     * Rx timers on rxClock and delayed Handler posts on the main looper are separate clocks, and
     * moving only one would leave the other side's work queued. For example, pass(4) fires any Rx
     * timer due within 4 seconds, then runs main-looper work delayed by up to 4 seconds.
     */
    private fun pass(seconds: Long) {
        rxClock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }
    /**
     * Builds a ResultActivity directly with the given "from_statu" extra, so a single status can
     * be checked without walking through the pages that lead to it.
     */
    private fun result(status: Int) = Robolectric.buildActivity(ResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("from_statu", status)).setup().get()

    /** The page [from] opened (closing itself unless it is the tab), started. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>, closes: Boolean = true): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // page started after the one read last.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Tab buttons pass closes = false, because the main tab stays open when it starts a tool
        // page.
        assertEquals(closes, from.isFinishing)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
    /** Taps a tool button of the Wi-Fi tab. */
    private fun <T : Activity> fromTab(id: Int, cls: Class<T>): T {
        // A fresh MainTabActivity is built for each call. fragmentOne must have a view once setup
        // ends, or requireView throws.
        val main = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        main.fragmentOne!!.requireView().findViewById<View>(id).performClick()
        return next(main, cls, closes = false)
    }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idles the main looper after the click, so work the click posted, such as showing a loading
     * view, is done before the next assertion.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test fun antiFreeloadCheck() {
        val speedup = fromTab(R.id.iv_fcw, SpeedupActivity::class.java)
        // The speedup page stores a device count in PushPreferences when it opens. Later steps
        // expect that same n on the check page and in the result extras.
        val n = PushPreferences.getInstance().generation
        assertTrue(n in 2..10)
        // After 4 seconds the speedup counter reads "100" and the page has started
        // WifiCheckActivity and finished itself.
        pass(4)
        assertEquals("100", speedup.text(R.id.tv_speedup))
        val check = next(speedup, WifiCheckActivity::class.java)
        assertEquals("当前存在${n}个蹭网设备", check.text(R.id.tv_text))
        check.click(R.id.tv_commit)
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.rl_loading).visibility)
        // 3 seconds after commit, the check page starts the result with status 9 and deviceNum n.
        pass(3)
        val res = next(check, ResultActivity::class.java)
        assertEquals(9, res.intent.getIntExtra("from_statu", 0))
        assertEquals(n, res.intent.getIntExtra("deviceNum", 0))
        // Reaching the result clears the stored count back to 0.
        assertEquals(0, PushPreferences.getInstance().generation)
    }

    @Test fun trafficCheckFromShortcut() {
        val res = result(9)
        res.click(R.id.iv_lljc)
        // The status-9 result's traffic shortcut opens SpeedUpActivity, which is a separate class
        // from SpeedupActivity.
        val page = next(res, SpeedUpActivity::class.java)
        pass(4)
        assertEquals(100, page.findViewById<ProgressBar>(R.id.pb_progress).progress)
        assertEquals("流量检测完成", next(page, ResultActivity::class.java).text(R.id.tv_common_title))
    }

    @Test fun wifiSecurityThenRisks() {
        val security = fromTab(R.id.iv_fbj, WifiSecurityActivity::class.java)
        assertEquals("WiFi防破解", security.text(R.id.tv_title))
        pass(3)
        val risk = next(security, RiskDetectActivity::class.java)
        assertEquals("检测到4项风险", risk.text(R.id.tv_text))
        risk.click(R.id.tv_commit)
        pass(3)
        assertEquals("100%", risk.text(R.id.tv_loading))
        assertEquals("WiFi防破解完成", next(risk, ResultActivity::class.java).text(R.id.tv_common_title))
    }

    @Test fun junkPageCountsDown() {
        val page = fromTab(R.id.iv_dustbin, CountdownActivity::class.java)
        pass(2)
        // The actual button text is the failure message. The regex accepts any remaining count
        // from 1 to 5 seconds.
        assertTrue(page.text(R.id.tv_commit), page.text(R.id.tv_commit).matches(Regex("立即优化 \\([1-5]S\\)")))
        // At 6 seconds in total the countdown has ended and the loading overlay shows. At 9
        // seconds the page starts the result with status 1.
        pass(4)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.rl_loading).visibility)
        pass(3)
        assertEquals(1, next(page, ResultActivity::class.java).intent.getIntExtra("from_statu", 0))
    }

    @Test fun networkAccelerationFromShortcut() {
        val res = result(1)
        res.click(R.id.tv_wljs)
        val page = next(res, ResultPageA::class.java)
        pass(4)
        val done = next(page, ResultActivity::class.java)
        assertEquals("网络加速完成", done.text(R.id.tv_common_title))
        // The result's body text must quote the same "number" extra it was started with.
        val number = done.intent.getStringExtra("number")!!
        assertEquals("网络速度已提升$number%", done.text(R.id.tv_text))
    }

    @Test fun resultStatusesAndShortcuts() {
        val shortcuts = mapOf(R.id.iv_fcw to SpeedupActivity::class.java, R.id.iv_lljc to SpeedUpActivity::class.java,
            R.id.tv_wljs to ResultPageA::class.java, R.id.iv_fbj to WifiSecurityActivity::class.java)
        // Each case is a status, its expected title, and which of the four shortcut buttons are
        // visible. For example, status 9 shows only iv_lljc and tv_wljs, and status 7 shows none.
        val cases = listOf(
            Triple(1, "流量检测完成", listOf(R.id.tv_wljs, R.id.iv_fbj)),
            Triple(2, "网络加速完成", listOf(R.id.iv_fbj, R.id.iv_fcw)),
            Triple(7, "信号增强", listOf()),
            Triple(8, "WiFi保镖", listOf()),
            Triple(9, "防蹭网检测", listOf(R.id.iv_lljc, R.id.tv_wljs)),
            Triple(10, "WiFi防破解完成", listOf(R.id.iv_fcw, R.id.iv_lljc)),
            Triple(14, "网络耗电完成", listOf()))
        for ((status, title, shown) in cases) {
            val res = result(status)
            assertEquals(title, res.text(R.id.tv_common_title))
            assertTrue(res.text(R.id.tv_text).isNotEmpty() && res.text(R.id.tv_text1).isNotEmpty())
            // For every shortcut id, visible must hold exactly when the id is in that status's
            // list.
            for (id in shortcuts.keys) assertEquals(id in shown, res.findViewById<View>(id).visibility == View.VISIBLE)
        }
        // The pattern accepts a standby gain of 30 through 59 minutes.
        assertTrue(result(14).text(R.id.tv_text1).matches(Regex("提升待机时间(3|4|5)\\d分钟")))
        // Status 5 is built only for its side effect: opening it must set both "isFirst" flags.
        result(5)
        assertTrue(PetAdapter.getBoolean("isFirst") && PetAdapter.getBoolean("isFirst1"))
        for ((id, page) in shortcuts) {
            // A new page is built for each shortcut, because each click finishes the page it was
            // made on.
            val res = result(10)
            res.click(id)
            assertEquals(page.name, shadowOf(res).nextStartedActivity.component!!.className)
            assertTrue(res.isFinishing)
        }
    }

    @Test fun trafficResultKeepsGuideTimeFor30Minutes() {
        // 29 minutes ago, inside the 30-minute window. The page must show the monitoring text and
        // leave the stored time as it was.
        val recent = System.currentTimeMillis() - 29 * 60 * 1000
        PetAdapter.put("guide_lljc_time", recent)
        assertEquals("流量监控已开启", result(1).text(R.id.tv_text))
        assertEquals(recent, PetAdapter.getLong("guide_lljc_time"))
        // 31 minutes ago is outside the window. The page must show a three-digit MB saving and
        // store a new time.
        PetAdapter.put("guide_lljc_time", System.currentTimeMillis() - 31 * 60 * 1000)
        val before = System.currentTimeMillis()
        assertTrue(result(1).text(R.id.tv_text).matches(Regex("可节省\\d{3}MB流量")))
        // The stored time being no earlier than `before` shows it was rewritten while that result
        // was built.
        assertTrue(PetAdapter.getLong("guide_lljc_time") >= before)
    }
}
