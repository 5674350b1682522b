package app.bill.ui

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.util.ToastUtils
import app.common.util.BillUtils
import app.data.api.LogoutDialog
import com.calrolix.ulpkdb.data.bill.BillUploadBean
import com.mh.wifi.stdwf.R
import java.math.BigDecimal

class StatisticsFragment : Fragment() {

    /**
     * Loads statistics and fills the view; only code 200 touches the widgets, and any thrown error
     * is shown as a toast.
     */
    private suspend fun requestIntData(map: MutableMap<String, Any>) {
        try {
            val api = LogoutDialog(1).create()
            val response = api.getStatistics(map)
            if (response.code == 200) {
                setSelectedTab(0)
                val data = response.data
                requireView().findViewById<TextView>(R.id.tv_amount_in).text = data.totalAmount

                // 设置平均消费
                setAverageAmount(data.averageAmount)

                // 按金额不为 "0" 的分类逐个累加
                if (data.typeStatisticsList != null && data.typeStatisticsList!!.size > 0) {
                    for (i in 0..(data.typeStatisticsList!!.size - 1)) {
                        // Exact string compare, so "0.00" counts as non-zero; amounts "0", "12",
                        // "5" leave the tab at 2.
                        if (!data.typeStatisticsList!![i].totalAmount.equals("0")) {
                            setSelectedTab(getSelectedTab() + 1)
                        }
                    }
                }

                // Totals are read back from the views; non-numeric text throws and skips every
                // later update. "100.50" minus "20.25" shows 80.25.
                val amountIn = BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString())
                val amountOut = BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())
                requireView().findViewById<TextView>(R.id.tv_balance).text = BillUtils.format(amountIn.subtract(amountOut).toDouble())

                // A null list throws here and is reported as a toast.
                setStatisticsData(data.statisticsDataList!!)
                // Type 2 selects yearly lists; any other value selects monthly.
                val list = if (getStatisticsType() == 2) getYearStatisticsList() else getMonthStatisticsList()
                showStatisticsList(list!!)

                setTypeStatistics(data.typeStatisticsList)
                val typeList = if (getStatisticsType() == 2) getYearTypeStatisticsList() else getMonthTypeStatisticsList()
                showTypeStatistics(typeList!!)

                setTagStatistics(data.tagStatisticsList)

                onStatisticsLoaded()
            } else if (BillUtils.isLoginExpired(response.code, response.message)) {
                showLoginExpired()
            } else {
                ToastUtils.show(response.message)
            }
        } catch (e: Exception) {
            ToastUtils.show(e.toString())
        }
    }

    private suspend fun savaLocalBill(jDAllLocalBillCommitBean: BillUploadBean) {
        try {
            val api = LogoutDialog(1).create()
            val response = api.uploadBills(jDAllLocalBillCommitBean)
            if (response.code == 200) {
                ToastUtils.show("本地数据上传成功")
                // Labels are cleared only after a successful upload.
                LabelRepository.setLabels(java.util.ArrayList())
                setLoading(false)
                setSaveEnabled(false)
                finishEditing()
            } else if (BillUtils.isLoginExpired(response.code, response.message)) {
                showLoginExpired()
            } else {
                ToastUtils.show(response.message)
            }
        } catch (e: Exception) {
        }
    }
}
