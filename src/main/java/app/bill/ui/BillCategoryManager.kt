package app.bill.ui

import app.common.util.PetAdapter
import com.calrolix.ulpkdb.bill.model.LabelItem
import com.calrolix.ulpkdb.data.bill.MonthBill
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mh.wifi.stdwf.R

/** A bill category: its name and icon. */
class BillCategory(val billName: String, val billIconSelect: Int)

/**
 * The bill categories, and what is kept on the phone: the typed labels and, while logged out,
 * the bills (as JSON in the preferences).
 */
object BillCategoryManager {
    val expenseCategories = listOf(
        BillCategory("餐饮", R.mipmap.ic_bill_food),
        BillCategory("购物", R.mipmap.ic_bill_shopping),
        BillCategory("交通", R.mipmap.ic_bill_traffic)
    )
    val incomeCategories = listOf(
        BillCategory("工资", R.mipmap.ic_bill_salary),
        BillCategory("理财", R.mipmap.ic_bill_finance)
    )

    fun getIconRes(billName: String): Int =
        (expenseCategories + incomeCategories).firstOrNull { it.billName == billName }?.billIconSelect
            ?: R.mipmap.ic_bill_food

    fun getLabels(): List<LabelItem> =
        Gson().fromJson(PetAdapter.getString("bill_labels"), object : TypeToken<List<LabelItem>>() {}.type) ?: ArrayList()

    fun setLabels(labels: List<LabelItem>) {
        PetAdapter.put("bill_labels", Gson().toJson(labels))
    }

    fun getDailyBills(): MutableList<MonthBill>? =
        Gson().fromJson(PetAdapter.getString("local_bills"), object : TypeToken<MutableList<MonthBill>>() {}.type)

    fun saveDailyBills(bills: List<MonthBill>) {
        PetAdapter.put("local_bills", Gson().toJson(bills))
    }
}
