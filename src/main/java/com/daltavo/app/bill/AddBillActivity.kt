/*
 * Fills a bill form from the category row, the date dialog and the remark dialog, then builds a
 * BillEntry from those fields on save. isAppend is read once in initView and decides between a
 * fresh form and an edit filled in from extras. billType, set by showCategories, picks both the
 * category list and which sums the amount is added to. Logged out, keepLocally adds the bill to
 * the stored month list and BillChangedEvent(100) is posted. Logged in, save shows loading and
 * passes the entry and the save type to the create or edit request.
 */
package com.daltavo.app.bill

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bill.ui.BillCategory
import app.bill.ui.BillCategoryManager
import app.common.util.PetAdapter
import app.common.util.StringUtils
import app.common.util.ToastUtils
import app.dialog.DatePickerDialog
import app.dialog.RemarkDialog
import app.util.ext.isLoggedIn
import com.calrolix.ulpkdb.base.BaseActivity2
import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.calrolix.ulpkdb.data.bill.BillEntry
import com.calrolix.ulpkdb.data.bill.DailyBillDetail
import com.calrolix.ulpkdb.data.bill.HomeBillBean
import com.calrolix.ulpkdb.data.bill.MonthBill
import com.mh.wifi.stdwf.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

/**
 * Adds a bill, or edits one (isAppend 2, prefilled from BillDetailActivity's extras). Logged in it
 * goes to the server; logged out it is kept in BillCategoryManager's daily bills.
 */
class AddBillActivity : BaseActivity2() {
    /**
     * -1 unless an edit passes in the bill's day; keepLocally compares it with the stored days'
     * ids to find the old bill.
     */
    var dailyBillId = -1L
    /**
     * tagName and remarks start from the edit extras. Both go to the remark dialog, and tv_remark
     * shows them joined.
     */
    var tagName = ""
    var remarks = ""
    /**
     * Replaced by showCategories on each type switch: the income list for type 1, the expense list
     * for any other type.
     */
    var categories: List<BillCategory> = BillCategoryManager.expenseCategories
    /**
     * 1 is a new bill and 2 an edit; every check compares with 2, so any other value behaves as a
     * new bill.
     */
    private var isAppend = 1
    private var billId = 0L
    /**
     * 1 is income and 2 expense; the default of 2 opens the expense list.
     */
    private var billType = 2
    private var date = StringUtils.currentDate()

    override fun getLayoutId(): Int = R.layout.activity_add_bill

    override fun initView(savedInstanceState: Bundle?) {
        isAppend = intent.getIntExtra("isAppend", 1)
        if (isAppend == 2) {
            billId = intent.getLongExtra("billId", 0)
            dailyBillId = intent.getLongExtra("dailyBillId", -1)
            billType = intent.getIntExtra("billType", 2)
            date = intent.getStringExtra("billDate") ?: date
            remarks = intent.getStringExtra("remarks") ?: ""
            tagName = intent.getStringExtra("tagName") ?: ""
            findViewById<TextView>(R.id.tv_bill_amount).text = intent.getStringExtra("billAmount")
            // Save-and-add-again is hidden while editing, so an edit can only save and close.
            findViewById<TextView>(R.id.tv_again).visibility = View.GONE
        }
        // Runs in both modes, after the extras are read. billName picks the matching category; a
        // null or unknown name falls back to the list's first entry, which must exist.
        showCategories(billType, intent.getStringExtra("billName"))
        findViewById<TextView>(R.id.tv_time).text = date
        // Tag and remark are joined with no separator, so an empty tag shows the remark alone.
        findViewById<TextView>(R.id.tv_remark).text = tagName + remarks
    }

    override fun initData() {
        // Switching type rebuilds the row and selects the first category, which replaces the
        // edited bill's category.
        findViewById<TextView>(R.id.tv_expense).setOnClickListener { showCategories(2, null) }
        findViewById<TextView>(R.id.tv_income).setOnClickListener { showCategories(1, null) }
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            val dialog = DatePickerDialog(this, 3)
            dialog.setOnDateSelectedListener(DateSelectListener(this))
            dialog.show()
        }
        findViewById<TextView>(R.id.tv_remark).setOnClickListener {
            val dialog = RemarkDialog(this, remarks, tagName)
            dialog.setOnConfirmListener(RemarkConfirmListener(this))
            dialog.show()
        }
        // save(2) saves and closes; save(1) saves and starts a new bill.
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save(2) }
        findViewById<TextView>(R.id.tv_again).setOnClickListener { save(1) }
    }

    private fun showCategories(type: Int, billName: String?) {
        billType = type
        categories = if (type == 1) BillCategoryManager.incomeCategories else BillCategoryManager.expenseCategories
        findViewById<TextView>(R.id.tv_income).isSelected = type == 1
        findViewById<TextView>(R.id.tv_expense).isSelected = type != 1
        val layout = findViewById<LinearLayout>(R.id.ly_category)
        // The row is cleared first so that a type switch does not keep the old type's cells.
        layout.removeAllViews()
        for (category in categories) {
            val item = TextView(this)
            item.text = category.billName
            item.setCompoundDrawablesWithIntrinsicBounds(0, category.billIconSelect, 0, 0)
            item.setOnClickListener { chooseCategory(category) }
            // Zero width with weight 1 gives each category an equal share of the row.
            layout.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Only the label views change here; save later reads the name back from tv_bill_name.
        chooseCategory(categories.firstOrNull { it.billName == billName } ?: categories[0])
    }

    private fun chooseCategory(category: BillCategory) {
        findViewById<ImageView>(R.id.iv_bill_label).setImageResource(category.billIconSelect)
        findViewById<TextView>(R.id.tv_bill_name).text = category.billName
    }

    /**
     * Stores the date that save writes and takes the month from.
     */
    fun setBillDate(date: String) {
        this.date = date
    }

    /**
     * Empties the token and phone and sets is_login to false, the same keys
     * SettingActivity.cancelAccount resets, then shows the login-expired toast.
     */
    fun clearLoginState() {
        PetAdapter.put("login_token", "")
        PetAdapter.put("is_login", false)
        PetAdapter.put("login_phone", "")
        ToastUtils.show("登录失效，请重新登录")
    }

    /** type 2 saves and closes, 1 saves and starts a new bill. */
    private fun save(type: Int) {
        // The trimmed text must parse as a BigDecimal above zero: "abc", "" and "0" all stop at
        // the amount toast, while "8.8" goes on.
        val amount = findViewById<TextView>(R.id.tv_bill_amount).text.toString().trim().toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0) {
            ToastUtils.show("请输入金额")
            return
        }
        val bean = BillEntry()
        bean.id = billId
        bean.dailyBillId = dailyBillId
        bean.billType = billType
        // 1 gets 收入; any other type gets 支出.
        bean.billTypeName = if (billType == 1) "收入" else "支出"
        bean.billName = findViewById<TextView>(R.id.tv_bill_name).text.toString()
        bean.billAmount = amount
        bean.billDate = date
        // The month is the date's first seven characters, so a yyyy-MM-dd date is filed under its
        // yyyy-MM month.
        bean.chooseMonth = date.substring(0, 7)
        bean.remarks = remarks
        bean.tagName = tagName
        // This branch returns before showLoading, so a logged-out save never shows the loading
        // state.
        if (!isLoggedIn()) {
            keepLocally(bean)
            EventBus.getDefault().post(BillChangedEvent(100))
            // As the logged-in edit does, the edited bill goes back to the detail screen.
            if (isAppend == 2) setResult(100, intent.putExtra("singleBillBean", bean))
            // Type 2 closes the screen; type 1 passes the activity to resetBillForm for the next
            // bill.
            if (type == 2) finish() else resetBillForm(this)
            return
        }
        showLoading()
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the request is cancelled when the activity is destroyed.
            // Both calls also receive the save type.
            if (isAppend == 2) editBillRequest(this@AddBillActivity, bean, type) else createdBillRequest(this@AddBillActivity, bean, type)
        }
    }

    // Adds the bill to its month and day, and the amount to the day's and the month's sums. An
    // edited bill first leaves its old day and sums, and a day left empty is dropped.
    private fun keepLocally(bean: BillEntry) {
        // A missing list starts empty. The list is changed in place and written back whole at the
        // end.
        val months = BillCategoryManager.getDailyBills() ?: ArrayList()
        // Only an edit looks for its old copy. Every month is searched for the day whose id equals
        // dailyBillId, and that day for the bill whose id equals billId; continue skips a month
        // that lacks either.
        if (isAppend == 2) for (old in months) {
            val oldDay = old.JZHomeBillBean!!.dailyBillDetailList!!.firstOrNull { it.id == dailyBillId } ?: continue
            val oldBill = oldDay.userAccountBooks!!.firstOrNull { it.id == billId } ?: continue
            // Adding the negated old amount under the old bill's own type takes it out of the day
            // and month sums, e.g. an 8.8 expense turns "8.8" into "0.0".
            addToSums(old.JZHomeBillBean!!, oldDay, oldBill.billType, oldBill.billAmount!!.negate())
            oldDay.userAccountBooks!!.remove(oldBill)
            // A day left with no bills is removed; its month stays even if empty.
            if (oldDay.userAccountBooks!!.isEmpty()) old.JZHomeBillBean!!.dailyBillDetailList!!.remove(oldDay)
        }
        // Months are matched by their yyyy-MM key; a new one starts with zero sums and is
        // appended.
        val month = months.firstOrNull { it.date == bean.chooseMonth }
            ?: MonthBill(bean.chooseMonth, HomeBillBean("0", "0", ArrayList())).also { months.add(it) }
        val home = month.JZHomeBillBean!!
        // Days are matched by their full date; a new day takes a System.nanoTime id and zero sums.
        val day = home.dailyBillDetailList!!.firstOrNull { it.date == bean.billDate }
            ?: DailyBillDetail(System.nanoTime(), bean.billDate, "0", "0", ArrayList()).also { home.dailyBillDetailList!!.add(it) }
        // Every kept bill gets a fresh id, an edited one too. The bean sent back to the detail
        // screen carries this new id and the day it joined.
        bean.id = System.nanoTime()
        bean.dailyBillId = day.id
        day.userAccountBooks!!.add(bean)
        // Uses the screen's billType, the same value the bean carries.
        addToSums(home, day, billType, bean.billAmount!!)
        BillCategoryManager.saveDailyBills(months)
    }

    /**
     * Sums are stored as strings and parsed again on each change, so each stored sum must be a
     * number string. BigDecimal keeps the scale: "0" plus 20.25 gives "20.25", and "0" plus 8.8
     * gives "8.8". Type 1 goes to income; any other value, null included, goes to expenditure.
     */
    private fun addToSums(home: HomeBillBean, day: DailyBillDetail, type: Int?, amount: BigDecimal) {
        if (type == 1) {
            day.incomeAmount = BigDecimal(day.incomeAmount).add(amount).toString()
            home.totalIncomeAmount = BigDecimal(home.totalIncomeAmount).add(amount).toString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).add(amount).toString()
            home.totalExpenditureAmount = BigDecimal(home.totalExpenditureAmount).add(amount).toString()
        }
    }
}
