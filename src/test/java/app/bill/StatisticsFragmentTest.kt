/*
 * Drives the bill tab under Robolectric against the stub server. BillKit logs in and seeds bills,
 * and the tab is opened from MainTabActivity. Each check waits on the tab's text or chartPoints
 * because loading finishes asynchronously. The tests cover month, year and custom-range views with
 * the chart popup, deleting a whole day, bills kept while logged out and uploaded on login or when
 * the tab opens, and an unknown token. Each test logs in with its own phone number, and tearDown
 * closes every screen a test opened.
 */
package app.bill

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.bill.BillKit.fill
import app.bill.BillKit.pick
import app.bill.ui.BillCategoryManager
import app.common.util.PetAdapter
import com.calrolix.ulpkdb.bill.model.LabelItem
import com.calrolix.ulpkdb.login.LoginActivity
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.TestServer
import testutil.waitUntil
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class StatisticsFragmentTest {
    private val server = TestServer.server
    /**
     * Seeded dates come from the current month and the wheels from its year, so the expected
     * values hold in any month.
     */
    private val m = BillKit.month
    private val year = m.substring(0, 4).toInt()

    @After
    fun tearDown() = BillKit.closeAll()

    /** Turns the latest dialog's wheels (year, then month and day if given), then taps [tap]. */
    private fun wheels(year: Int, vararg values: Int, tap: Int = R.id.tv_confirm) {
        // The first extra value goes to the month wheel and any later one to the day wheel:
        // wheels(y, 2, 10) picks month 2, day 10, and wheels(y) sets only the year.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.year).pick(year)
        values.forEachIndexed { i, v -> dialog.findViewById<NumberPicker>(if (i == 0) R.id.month else R.id.day).pick(v) }
        dialog.findViewById<View>(tap).performClick()
    }

    @Test
    fun monthYearAndRangeSumsAndChartPopup() {
        BillKit.login("13900000001")
        BillKit.seed("$m-01", 2, "餐饮", "20.25", "午饭")
        BillKit.seed("$m-02", 1, "工资", "100.50")
        val tab = BillKit.openTab()
        // Waits until both the chart and the income sum have loaded before checking the rest.
        waitUntil { tab.chartPoints.isNotEmpty() && BillKit.text(tab, R.id.tv_amount_in) == "100.50" }
        assertEquals("20.25", BillKit.text(tab, R.id.tv_amount_out))
        // 80.25 is the 100.50 income minus the 20.25 expense.
        assertEquals("80.25", BillKit.text(tab, R.id.tv_balance))
        // A month view has one point per day; point 1 is day 02, where the income was seeded.
        assertEquals(YearMonth.now().lengthOfMonth(), tab.chartPoints.size)
        assertEquals("100.50", tab.chartPoints[1].totalAmount)
        assertEquals("工资  100.50", (tab.requireView().findViewById<LinearLayout>(R.id.ly_type).getChildAt(0) as TextView).text)

        val chart = tab.requireView().findViewById<View>(R.id.line_chart)
        // 1.5 slot widths falls in the middle of the second point's slot, so the touch should open
        // the popup for day 02.
        val x = chart.width * 1.5f / tab.chartPoints.size
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
        waitUntil { tab.popupWindow!!.isShowing }
        assertEquals("$m-02", tab.popupWindow!!.contentView.findViewById<TextView>(R.id.tv_popup_time).text)
        assertEquals("100.50", tab.popupWindow!!.contentView.findViewById<TextView>(R.id.tv_popup_amount).text)

        tab.requireView().findViewById<View>(R.id.tv_year).performClick()
        wheels(year)
        assertEquals("${year}年", BillKit.text(tab, R.id.tv_time))
        // The year view has one point per month.
        waitUntil { tab.chartPoints.size == 12 }

        tab.requireView().findViewById<View>(R.id.tv_range).performClick()
        // The first call sets the start to month 1, day 1 of the previous year and taps
        // tv_end_time; the second call picks the end, month 2, day 10, and confirms.
        wheels(year - 1, 1, 1, tap = R.id.tv_end_time)
        wheels(year - 1, 2, 10)
        assertEquals("${year - 1}-01-01-${year - 1}-02-10", BillKit.text(tab, R.id.tv_time))
        // The range covers 31 + 10 = 41 days, and no bill was seeded in it, so income reads 0.00.
        waitUntil { tab.chartPoints.size == 41 && BillKit.text(tab, R.id.tv_amount_in) == "0.00" }

        // a cancelled month picker leaves the range, as its label does
        tab.requireView().findViewById<View>(R.id.tv_month).performClick()
        ShadowDialog.getLatestDialog().cancel()
        // Clearing chartPoints before reloading shows that the 41 points come from the kept range
        // and not from the old list.
        tab.chartPoints = ArrayList()
        tab.reload()
        waitUntil { tab.chartPoints.isNotEmpty() }
        assertEquals(41, tab.chartPoints.size)
    }

    @Test
    fun deletingADayFromTheTab() {
        BillKit.login("13900000002")
        BillKit.seed("$m-01", 2, "餐饮", "3")
        BillKit.seed("$m-01", 2, "交通", "4")
        BillKit.seed("$m-02", 2, "购物", "5")
        val tab = BillKit.openTab()
        val rows = tab.requireView().findViewById<LinearLayout>(R.id.ly_bills)
        // 12.00 is 3 + 4 + 5. The five rows are two day rows and three bills, newer day first, so
        // row 2 is day 01's row.
        waitUntil { BillKit.text(tab, R.id.tv_amount_out) == "12.00" && rows.childCount == 5 }
        (rows.getChildAt(2) as TextView).also { assertEquals("$m-01  删除", it.text) }.performClick()
        // Deleting the day removes both its bills: 12.00 minus 3 and 4 leaves 5.00, and the server
        // keeps only 购物.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        waitUntil { BillKit.text(tab, R.id.tv_amount_out) == "5.00" }
        assertEquals(listOf("购物"), BillKit.serverBills().map { it.billName })
    }

    @Test
    fun loggedOutBillsAreKeptThenUploadedAfterLogin() {
        val tab = BillKit.openTab()
        // Logged out, the save is kept locally; the expense shows the kept sum as 8.8, while the
        // balance reads -8.80.
        BillKit.openAdd(tab).apply { fill("8.8", false) }.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { BillKit.text(tab, R.id.tv_amount_out) == "8.8" }
        assertEquals("-8.80", BillKit.text(tab, R.id.tv_balance))
        // This label is expected to be cleared, together with the kept bills, after login.
        BillCategoryManager.setLabels(listOf(LabelItem("出差")))

        val login = BillKit.open(LoginActivity::class.java)
        // The agreement box is ticked before the code is requested.
        login.findViewById<View>(R.id.iv_select_agree).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText("13900000003")
        login.findViewById<View>(R.id.tv_get_sms).performClick()
        // The code is read from the stub server once it has issued one for this phone.
        waitUntil { server.app.codeFor("13900000003") != null }
        login.findViewById<EditText>(R.id.et_sms).setText(server.app.codeFor("13900000003"))
        login.findViewById<View>(R.id.tv_btn).performClick()
        // After login the screen finishes and the tab shows the uploaded bill as 8.80. The server
        // holds just that bill, and nothing stays stored locally.
        waitUntil { login.isFinishing && BillKit.text(tab, R.id.tv_amount_out) == "8.80" }
        assertEquals("8.8", BillKit.serverBills().single().billAmount.toString())
        assertTrue(BillCategoryManager.getLabels().isEmpty() && BillCategoryManager.getDailyBills()!!.isEmpty())
    }

    @Test
    fun keptBillsAreUploadedWhenTheTabOpensLoggedIn() {
        // Saved while logged out, so the bill exists only in the local store.
        BillKit.openAdd(BillKit.openTab()).apply { fill("6", false) }.findViewById<View>(R.id.tv_save).performClick()
        BillKit.closeAll() // the app starts again, and the login comes before the tab
        BillKit.login("13900000004")
        val tab = BillKit.openTab()
        // Opening the tab logged in uploads the bill: 6.00 comes back from the server and the
        // local store is empty.
        waitUntil { BillKit.text(tab, R.id.tv_amount_out) == "6.00" }
        assertTrue(BillCategoryManager.getDailyBills()!!.isEmpty())
    }

    @Test
    fun expiredLoginShowsTheLoginToast() {
        // Sets a login flag with a token the stub server never issued; loading the tab is expected
        // to end in the 未登录 toast.
        PetAdapter.put("is_login", true)
        PetAdapter.put("login_token", "gone")
        BillKit.openTab()
        waitUntil { ShadowToast.getTextOfLatestToast() == "未登录" }
    }
}
