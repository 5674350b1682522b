package app.bill.ui

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.util.ToastUtils
import app.data.api.ApiClient
import app.net.util.LoginChecker
import com.calrolix.ulpkdb.data.bill.BillEntry
import com.common.network.ApiResponse
import com.github.mikephil.charting.charts.LineChart
import com.mh.wifi.stdwf.R

class StatisticsFragment : Fragment() {

     var popupWindow: PopupWindow? = null

     private fun handleTokenExpired() {
          ToastUtils.show("未登录")
     }

     fun reload() {

     }

     private fun setRefreshing(refreshing: Boolean) {

     }

     private fun setLoading(loading: Boolean) {

     }

     fun dp(value: Float): Int {
          // Rounds half up from dp to pixels, e.g. 21f at density 2.75 gives 57.75 + 0.5 = 58.25,
          // so 58 px.
          return (value * resources.displayMetrics.density + 0.5f).toInt()
     }

     private suspend fun deleteBill(billId: Long) {
          try {
               val kind = ApiClient(1).create()
               val response: ApiResponse<Unit> = kind.deleteBill(id = billId)
               // Only code 200 clears the refresh and loading state and reloads. Exceptions below
               // are dropped with no message.
               if (response.code == 200) {
                    ToastUtils.show("删除成功")
                    setRefreshing(false)
                    setLoading(false)
                    reload()
               } else if (LoginChecker.isTokenInvalid(response.code, response.message)) {
                    handleTokenExpired()
               } else {
                    ToastUtils.show(response.message)
               }
          }catch (e: Exception){

          }
     }

     private suspend fun deleteDayBill(deleteDayBill: Long) {
          try {
               val kind = ApiClient(1).create()
               val response: ApiResponse<Unit> = kind.deleteDayBill(date = deleteDayBill)
               if (response.code == 200) {
                    ToastUtils.show("删除成功")
                    setRefreshing(false)
                    setLoading(false)
                    reload()
               } else if (LoginChecker.isTokenInvalid(response.code, response.message)) {
                    handleTokenExpired()
               } else {
                    ToastUtils.show(response.message)
               }
          }catch (e: Exception){

          }
     }

     private suspend fun showChartPopup(
          map: Map<String, Any>,
          tv_time: TextView,
          tv_amount: TextView,
          amount: String,
          x: Int,
          view: View,
          y: Int,
          isLong: Boolean) {
          // popupWindow must be set before this runs. Otherwise the resulting exception only shows
          // as a toast.
          try {
               val kind = ApiClient(1).create()
               val response: ApiResponse<List<BillEntry>> = kind.chartData(data = map)
               if (response.code == 200) {
                    val data0 = response.data
                    // An empty or null list shows nothing and gives no message.
                    if(data0 != null && data0.size > 0) {
                         tv_time.text = data0[0].billDate
                         // The amount comes from the caller, not from the response.
                         tv_amount.text = amount.toString()
                         val dm = DisplayMetrics()
                         requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                         val screenWidth = dm.widthPixels
                         // x and y are relative to the chart, so the chart's screen origin is
                         // added to place the popup on screen.
                         val line_view_posX = IntArray(2)
                         (this.view?.findViewById<View>(R.id.line_chart) as LineChart).getLocationOnScreen(
                              line_view_posX)
                         // A spec of 0 is UNSPECIFIED, so the content reports its natural size
                         // even before it is shown.
                         popupWindow!!.contentView.measure(0, 0)
                         val popHeight = popupWindow!!.contentView.measuredHeight
                         val popupWidth = popupWindow!!.contentView.measuredWidth
                         val arrowOffset = dp(21f)
                         // Shift the popup so it stays within the screen horizontally
                         if(x + popupWidth > screenWidth) {
                              // Subtracting popHeight puts the popup's bottom edge at the touched
                              // point, so it sits above it.
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10,
                                   line_view_posX[1] + y - popHeight
                              )
                         }else if((x + arrowOffset - popupWidth / 2) < 0){
                              // The x term cancels here, so the left edge becomes chart left - 10
                              // - arrowOffset whatever the touch point.
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10 - (x + arrowOffset),
                                   line_view_posX[1] + y - popHeight
                              )
                         }else{
                              // Centres the popup on the touch point, shifted 10 px left.
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10 - popupWidth / 2,
                                   line_view_posX[1] + y - popHeight
                              )
                         }
                         if(!isLong){
                              // Only a short tap auto-dismisses, after 2000 ms. The null check
                              // covers popupWindow being cleared before then.
                              view.postDelayed(
                                   {
                                        if (popupWindow != null) {
                                             if (popupWindow!!.isShowing) {
                                                  popupWindow!!.dismiss()
                                             }
                                        }
                                   },
                                   2000
                              )
                         }
                    }
               } else if (LoginChecker.isTokenInvalid(response.code, response.message)) {
                    handleTokenExpired()
               } else {
                    ToastUtils.show(response.message)
               }
          }catch (e: Exception){
               ToastUtils.show(e.toString())
          }
     }
}
