/*
 * Tests the bill detail screen in two setups. With a login, edits and deletes go to the test
 * server, and the statistics tab's totals follow them. Without one, bills are kept locally, and
 * the month and day sums in BillCategoryManager must be rewritten on every edit and delete.
 * BillKit supplies login, seeding, opening the tab and screens, finding a row by its text and
 * filling the add form. Edit results are handed back to the detail screen by hand with
 * receiveResult and result code 100.
 */
package com.calrolix.ulpkdb.bill

import android.view.View
import android.widget.TextView
import app.bill.BillKit
import app.bill.BillKit.fill
import app.bill.ui.BillCategoryManager
import com.daltavo.app.bill.AddBillActivity
import com.mh.wifi.stdwf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class BillDetailActivityTest {
    @After
    fun tearDown() = BillKit.closeAll()

    /**
     * The first tv_delete is on the detail screen; the second is the confirm button of the dialog
     * that click opens.
     */
    private fun delete(detail: BillDetailActivity) {
        detail.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
    }

    @Test
    fun editThenDeleteOnTheServer() {
        BillKit.login("13900000021")
        BillKit.seed("${BillKit.month}-03", 2, "交通", "12.5", "地铁")
        val tab = BillKit.openTab()
        // The tab shows the seeded expense once it has loaded from the server.
        waitUntil { BillKit.text(tab, R.id.tv_amount_out) == "12.50" }
        val detail = BillKit.open(BillDetailActivity::class.java, BillKit.row(tab, "交通"))
        assertEquals("地铁", detail.findViewById<TextView>(R.id.tv_label).text)

        detail.findViewById<View>(R.id.tv_editor).performClick()
        val request = shadowOf(detail).nextStartedActivity
        // The editor is opened with isAppend set to 2.
        assertEquals(2, request.getIntExtra("isAppend", 0))
        val edit = BillKit.open(AddBillActivity::class.java, request)
        assertEquals("交通", edit.findViewById<TextView>(R.id.tv_bill_name).text)
        // Passing true saves the amount as income, which moves the bill from the expense total to
        // the income total.
        edit.fill("30", true)
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { edit.isFinishing }
        // The detail screen takes the editor's result and shows the new amount.
        shadowOf(detail).receiveResult(request, 100, shadowOf(edit).resultIntent)
        assertEquals("30", detail.findViewById<TextView>(R.id.tv_account_type).text)
        waitUntil { BillKit.text(tab, R.id.tv_amount_in) == "30.00" }
        // the next edit opens with the edited type
        detail.findViewById<View>(R.id.tv_editor).performClick()
        assertEquals(1, shadowOf(detail).nextStartedActivity.getIntExtra("billType", 0))

        delete(detail)
        waitUntil { detail.isFinishing }
        // The server no longer holds the bill, and the tab's income falls back to 0.00.
        assertTrue(BillKit.serverBills().isEmpty())
        waitUntil { BillKit.text(tab, R.id.tv_amount_in) == "0.00" }
    }

    @Test
    fun localEditReplacesTheKeptBill() {
        val tab = BillKit.openTab()
        // Without a login the bill is saved locally; it is found by its signed amount, -8, as an
        // expense.
        BillKit.openAdd(tab).apply { fill("8", false) }.findViewById<View>(R.id.tv_save).performClick()
        val detail = BillKit.open(BillDetailActivity::class.java, BillKit.row(tab, "-8"))
        detail.findViewById<View>(R.id.tv_editor).performClick()
        val request = shadowOf(detail).nextStartedActivity
        val edit = BillKit.open(AddBillActivity::class.java, request)
        edit.fill("9", false)
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Result code 100 marks a saved edit.
        assertEquals(100, shadowOf(edit).resultCode)
        shadowOf(detail).receiveResult(request, 100, shadowOf(edit).resultIntent)
        assertEquals("9", detail.findViewById<TextView>(R.id.tv_account_type).text)
        val month = BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!
        val day = month.dailyBillDetailList!!.single()
        // The month total, the day total and the single bill all read 9, so the edit replaced the
        // 8 rather than adding a new bill.
        assertEquals("9 9 9", "${month.totalExpenditureAmount} ${day.expenditureAmount} ${day.userAccountBooks!!.single().billAmount}")
    }

    @Test
    fun localDeleteFixesTheSumsAndDropsAnEmptyDay() {
        val tab = BillKit.openTab()
        // Two income bills on the same day sum to 120.50 + 7.25 = 127.75.
        for (amount in listOf("120.50", "7.25")) {
            BillKit.openAdd(tab).apply { fill(amount, true) }.findViewById<View>(R.id.tv_save).performClick()
        }
        val month = BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!
        assertEquals("127.75", month.totalIncomeAmount)

        delete(BillKit.open(BillDetailActivity::class.java, BillKit.row(tab, "7.25")))
        // Deleting 7.25 leaves 120.50 for both the day and the month, with one bill left.
        val day = BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!.dailyBillDetailList!!.single()
        assertEquals("120.50 120.50", "${day.incomeAmount} ${BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!.totalIncomeAmount}")
        assertEquals(1, day.userAccountBooks!!.size)

        // Deleting the last bill zeroes the month total and removes the now empty day from the
        // list.
        delete(BillKit.open(BillDetailActivity::class.java, BillKit.row(tab, "120.50")))
        val left = BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!
        assertEquals("0.00", left.totalIncomeAmount)
        assertTrue(left.dailyBillDetailList!!.isEmpty())
    }
}
