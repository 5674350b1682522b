/*
 * Turns a picked date into a zero-padded label in tv_time and a hyphenated string for setBillDate.
 */
package com.daltavo.app.bill

import android.widget.TextView
import app.dialog.DatePickerDialog
import com.mh.wifi.stdwf.R

/**
 * 日期选择监听器
 */
class DateSelectListener(private val activity: AddBillActivity) : 
    DatePickerDialog.OnDateSelectedListener {
    
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        val tvTime: TextView = activity.findViewById(R.id.tv_time)
        // Pads single digits: month 3 and day 7 give "03月07日".
        tvTime.text = "$year" + "年" + (if(month<10)"0$month" else "$month") + "月"+(if(day<10)"0$day" else "$day")+"日"
        activity.setBillDate("$year" + "-" + (if(month<10)"0$month" else "$month") + "-"+(if(day<10)"0$day" else "$day"))
    }
}
