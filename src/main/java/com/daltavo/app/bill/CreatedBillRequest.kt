/*
 * Sends a new bill to the server and reacts to the reply on the add-bill screen. On code 200 it
 * posts a BillChangedEvent, then either closes the screen (type 2) or clears the form for another
 * entry through resetBillForm. Other codes either clear the login state or show the server
 * message. Thrown exceptions dismiss the loading indicator and show the exception text.
 * resetBillForm restores the activity's fields and views to today's date, the first category and a
 * zero amount.
 */
package com.daltavo.app.bill

import android.widget.ImageView
import android.widget.TextView
import com.common.network.ApiResponse
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.calrolix.ulpkdb.data.bill.BillEntry
import org.greenrobot.eventbus.EventBus
import app.network.ApiClient
import app.common.util.ToastUtils
import app.util.ext.isNeedLogin
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 创建账单的网络请求
 */
suspend fun createdBillRequest(activity: AddBillActivity, bean: BillEntry, type: Int) {
    try {
        val result: ApiResponse<Any> =
            ApiClient(1).create().createBill(bean)
        // Dismissed before the code check, so loading closes on success and on server errors
        // alike; the catch block covers thrown failures.
        activity.dismissLoading()
        if (result.code == 200) {
            EventBus.getDefault().post(BillChangedEvent(100))
            // Any type other than 2 keeps the screen open for another entry.
            if(type == 2){
                activity.finish()
            } else {
                resetBillForm(activity)
            }
            
        } else {
            // isNeedLogin decides from code and message whether to clear the login state instead
            // of showing the message.
            if (isNeedLogin(result.code, result.message)) activity.clearLoginState() else ToastUtils.show(result.message)
            
        }
    } catch (e: Exception) {
        activity.dismissLoading()
        ToastUtils.show(e.toString())
    }
}

// 再记一笔, logged in or out.
fun resetBillForm(activity: AddBillActivity) {
    activity.dailyBillId = -1
    activity.findViewById<TextView>(R.id.tv_remark).text =""
    activity.dailyBillId = -1
    activity.tagName = ""
    activity.remarks = ""
    val cal: Calendar = Calendar.getInstance()
    // Zero-padded year-month-day with hyphens, the same form DateSelectListener passes to
    // setBillDate.
    val df = SimpleDateFormat("yyyy-MM-dd")

    //时间置为今日
    val tvTime: TextView = activity.findViewById(R.id.tv_time)
    tvTime.text =df.format(cal.time)
    activity.setBillDate(df.format(cal.time))
    val ivCategory: ImageView = activity.findViewById(R.id.iv_bill_label)
    // Needs a non-empty categories list; with none, indexing 0 throws.
    ivCategory.setImageResource(activity.categories[0].billIconSelect)
    val tvCategory: TextView = activity.findViewById(R.id.tv_bill_name)
    tvCategory.text = activity.categories[0].billName
    val tvBillAmountConfirm: TextView = activity.findViewById(R.id.tv_bill_amount)
    tvBillAmountConfirm.text ="0"
}
