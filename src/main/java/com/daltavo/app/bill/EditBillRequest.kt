/*
 * Sends an edited bill to the server and reacts to the reply on the add-bill screen. On code 200
 * with type 2 it hands the edited bill back to the caller and closes. With any other type it
 * resets the form views to today and the first category. Non-200 codes and thrown exceptions are
 * handled as for bill creation, without posting any event.
 */
package com.daltavo.app.bill

import android.widget.ImageView
import android.widget.TextView
import com.common.network.ApiResponse
import com.mh.wifi.stdwf.R
import com.calrolix.ulpkdb.data.bill.BillEntry
import app.network.ApiClient
import app.common.util.ToastUtils
import app.util.ext.isNeedLogin
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 编辑账单的网络请求
 */
suspend fun editBillRequest(activity: AddBillActivity, bean: BillEntry, type: Int) {
    try {
        val result: ApiResponse<Any> =
            ApiClient(1).create().updateBill(bean)
        activity.dismissLoading()
        if (result.code == 200) {
            ToastUtils.show("修改成功")
            if(type == 2) {
                // The edited bean goes back in the activity's own intent under "singleBillBean"
                // with result code 100.
                activity.intent.putExtra("singleBillBean",bean)
                activity.setResult(100,activity.intent)
                activity.finish()
            } else {
                // Resets only views and the bill date; dailyBillId, tagName and remarks keep their
                // values.
                activity.findViewById<TextView>(R.id.tv_remark).text =""
                val cal: Calendar = Calendar.getInstance()
                val df = SimpleDateFormat("yyyy-MM-dd")
                
                //时间置为今日
                val tvTime: TextView = activity.findViewById(R.id.tv_time)
                tvTime.text =df.format(cal.time)
                activity.setBillDate(df.format(cal.time))
                val ivCategory: ImageView = activity.findViewById(R.id.iv_bill_label)
                ivCategory.setImageResource(activity.categories[0].billIconSelect)
                val tvCategory: TextView = activity.findViewById(R.id.tv_bill_name)
                tvCategory.text = activity.categories[0].billName
                val tvBillAmountConfirm: TextView = activity.findViewById(R.id.tv_bill_amount)
                tvBillAmountConfirm.text ="0"
            }
            
        } else {
            if (isNeedLogin(result.code, result.message)) activity.clearLoginState() else ToastUtils.show(result.message)
        }
    } catch (e: Exception) {
        activity.dismissLoading()
        ToastUtils.show(e.toString())
    }
}
