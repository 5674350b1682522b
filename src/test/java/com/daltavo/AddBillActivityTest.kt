/*
 * Tests the add-bill form through BillKit helpers: login, opening the bill tab and the add page,
 * `fill` to enter an amount and choose expense or income, `pick` to set a number picker, and
 * reading the tab's totals and the server's stored bills. The first test saves an expense with
 * "again", which resets the form, then saves an income with a date, label and remark, and checks
 * the totals and the server record. The second test saves without logging in and checks the
 * locally kept daily bill.
 */
package com.daltavo

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.bill.BillKit
import app.bill.BillKit.fill
import app.bill.BillKit.pick
import app.bill.ui.BillCategoryManager
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class AddBillActivityTest {
    /**
     * Closes everything BillKit opened, so the next test starts with no activities open.
     */
    @After
    fun tearDown() = BillKit.closeAll()

    @Test
    fun againResetsTheFormAndSaveCloses() {
        BillKit.login("13900000011")
        val tab = BillKit.openTab()
        val add = BillKit.openAdd(tab)
        // The second argument of `fill` chooses income. A false value records this 5 as an
        // expense, as the out total shows.
        add.fill("5", false)
        add.findViewById<View>(R.id.tv_again).performClick()
        // "Again" saves the entry asynchronously. The form is cleared back to a 0 amount and the
        // default expense category.
        waitUntil { add.findViewById<TextView>(R.id.tv_bill_amount).text.toString() == "0" }
        assertEquals("餐饮", add.findViewById<TextView>(R.id.tv_bill_name).text)

        add.fill("30", true)
        add.findViewById<View>(R.id.tv_time).performClick()
        // Sets the day picker to 1 and confirms. The time label then shows this month with day 01.
        ShadowDialog.getLatestDialog().apply { findViewById<NumberPicker>(R.id.day).pick(1) }.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("${BillKit.month.replace("-", "年")}月01日", add.findViewById<TextView>(R.id.tv_time).text)
        add.findViewById<View>(R.id.tv_remark).performClick()
        val remark = ShadowDialog.getLatestDialog()
        remark.findViewById<EditText>(R.id.et_remark).setText("奖金")
        remark.findViewById<View>(R.id.tv_label).performClick()
        remark.findViewById<View>(R.id.et_label_content).performClick()
        // The label dialog opens on top of the remark dialog. Confirming it adds the label to the
        // saved label list.
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.et_label).setText("年终") }.findViewById<View>(R.id.tv_confirm).performClick()
        remark.findViewById<View>(R.id.tv_confirm).performClick()
        // The remark line shows the label before the remark text.
        assertEquals("年终奖金", add.findViewById<TextView>(R.id.tv_remark).text)
        assertEquals(listOf("年终"), BillCategoryManager.getLabels().map { it.labelContent })
        add.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { add.isFinishing && BillKit.text(tab, R.id.tv_amount_in) == "30.00" }

        assertEquals("5.00", BillKit.text(tab, R.id.tv_amount_out))
        val income = BillKit.serverBills().single { it.billType == 1 }
        // The server stores the label and the remark as separate fields, with the date in
        // year-month-day form.
        assertEquals("工资 ${BillKit.month}-01 年终 奖金", "${income.billName} ${income.billDate} ${income.tagName} ${income.remarks}")
    }

    @Test
    fun againWhileLoggedOutResetsTheForm() {
        // No login is done, so the bill is kept in BillCategoryManager's local daily bills.
        val add = BillKit.openAdd(BillKit.openTab())
        add.fill("3000", true)
        add.findViewById<View>(R.id.tv_again).performClick()
        val form = listOf(R.id.tv_bill_amount, R.id.tv_bill_name).map { add.findViewById<TextView>(it).text }
        // After "again" the amount resets to 0 but income stays selected, with its default
        // category.
        assertEquals("[0, 工资] true", "$form ${add.findViewById<View>(R.id.tv_income).isSelected}")
        assertEquals("3000", BillCategoryManager.getDailyBills()!!.single().JZHomeBillBean!!.totalIncomeAmount)
    }
}
