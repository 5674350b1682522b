/*
 * Stores the remark and tag chosen in the dialog on the activity and shows them together.
 */
package com.daltavo.app.bill

import android.widget.TextView
import app.dialog.RemarkDialog
import com.mh.wifi.stdwf.R

/**
 * 备注确认监听器
 */
class RemarkConfirmListener(private val activity: AddBillActivity) : 
    RemarkDialog.OnRemarkConfirmListener {
    
    override fun onRemarkTagConfirmed(remark: String, tagName: String) {
        activity.remarks = remark
        activity.tagName = tagName
        // No separator: tag "food" with remark "lunch" shows "foodlunch".
        activity.findViewById<TextView>(R.id.tv_remark).text = tagName+remark
    }
}
