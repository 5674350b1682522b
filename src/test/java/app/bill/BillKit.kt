package app.bill

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.bill.ui.StatisticsFragment
import app.common.util.PetAdapter
import app.network.ApiClient
import com.calrolix.ulpkdb.MainTabActivity
import com.calrolix.ulpkdb.data.bill.BillEntry
import com.daltavo.app.bill.AddBillActivity
import com.mh.wifi.stdwf.R
import com.shawnlin.numberpicker.NumberPicker
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.TestServer
import testutil.waitUntil
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/** What the bill tests share: logging in at the stub server, seeding bills, opening the tab. */
object BillKit {
    val month: String get() = SimpleDateFormat("yyyy-MM").format(Date())
    private val opened = ArrayList<ActivityController<*>>()

    /** Logs in as LoginActivity does, straight at the stub server. */
    fun login(phone: String) = runBlocking {
        TestServer.server
        val api = ApiClient(1).create()
        val token = api.getToken(mapOf(), "test").data.token
        api.sendSms(mapOf(), phone, "login")
        api.login(phone, TestServer.server.app.codeFor(phone), mapOf("token" to token))
        PetAdapter.put("login_token", token)
        PetAdapter.put("is_login", true)
    }

    fun seed(date: String, type: Int, name: String, amount: String, tag: String = "") = runBlocking {
        ApiClient(1).create().createBill(BillEntry().also {
            it.billDate = date; it.billType = type; it.billName = name; it.billAmount = BigDecimal(amount); it.tagName = tag
            it.billTypeName = if (type == 1) "收入" else "支出"
        })
    }

    fun serverBills(): List<BillEntry> = runBlocking { ApiClient(1).create().chartData(mapOf("date" to "")).data }

    fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Ends the screens a test opened, so their EventBus subscriptions end too. */
    fun closeAll() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    fun openTab(): StatisticsFragment {
        val main = open(MainTabActivity::class.java)
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main.fragmentThree!!
    }

    /** Turns a wheel as a user's swipe does: the value changes and the listener hears it. */
    fun NumberPicker.pick(v: Int) {
        val old = value
        value = v
        val f = NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }
        (f.get(this) as NumberPicker.OnValueChangeListener?)?.onValueChange(this, old, v)
    }

    /** The add screen the tab's add button opens. */
    fun openAdd(tab: StatisticsFragment): AddBillActivity {
        tab.requireView().findViewById<View>(R.id.tv_add).performClick()
        return open(AddBillActivity::class.java, shadowOf(tab.requireActivity()).nextStartedActivity)
    }

    fun AddBillActivity.fill(amount: String, income: Boolean) {
        findViewById<TextView>(R.id.tv_bill_amount).text = amount
        findViewById<View>(if (income) R.id.tv_income else R.id.tv_expense).performClick()
    }

    /** Taps the tab's row holding this text and returns what it started. */
    fun row(tab: StatisticsFragment, text: String): Intent {
        val rows = tab.requireView().findViewById<android.widget.LinearLayout>(R.id.ly_bills)
        val find = { (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.firstOrNull { it.text.contains(text) } }
        waitUntil { find() != null }
        find()!!.performClick()
        return shadowOf(tab.requireActivity()).nextStartedActivity
    }

    fun text(tab: StatisticsFragment, id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()
}
