package app.bill.ui

import app.dialog.DatePickerDialog
import app.dialog.DateRangeDialog
import app.common.ResultUtils
import app.network.ApiClient
import app.util.DeviceUtils
import app.util.PetAdapter
import app.util.ToastUtils
import com.calrolix.ulpkdb.data.bill.StatisticsResponse
import com.app.login.LoginResponse
import kotlinx.android.synthetic.main.fragment_statistics.*

class StatisticsFragment {
	// Updates the chosen year and month, rewrites the time label and reloads, so the label always
	// matches the last picked date.
	inner class DateWheelListener : DatePickerDialog.OnDateSelectedListener {
	    override fun onDateSelected( year: Int, month: Int, day: Int) {
		    this@StatisticsFragment.year = year
		    this@StatisticsFragment.month = month
		    // type 2 shows year and month, any other type the year only
		    if (dateType == 2) {
			    tv_time.text = "${this@StatisticsFragment.year}\u5e74${this@StatisticsFragment.month}\u6708"
		    } else {
			    tv_time.text = "${this@StatisticsFragment.year}\u5e74"
		    }
		    loadStatistics()
		}
	}
	inner class TimeRangeListener : DateRangeDialog.OnRangeSelectListener {
	    override fun onRangeSelected( mstartTime: String, mendTime: String) {
		    startTime = mstartTime
		    endTime = mendTime
		    tv_time.text = startTime + "-" + endTime
		    loadStatistics()
		}
	}
	
	private suspend fun requestOutData(map: MutableMap<String, Any>) {
		try {
			val client = ApiClient(1)
			val service = client.create()
			val result = service.fetchOutData(map)
			if (result.code == 200) {
				// Reset before recounting so repeated loads don't add to the previous total.
				nonZeroCount = 0
				val data: StatisticsResponse? = result.data as StatisticsResponse?
				 
					val total = data!!.totalAmount
					tv_amount_out.text=total
				
				val avg = data!!.averageAmount
				setAverageAmount(avg)
				// count the types whose total is not "0"
				data.typeStatisticsList?.let {
					if ((data.typeStatisticsList!!.size)>0){
						for (i in 0..(data.typeStatisticsList!!.size-1)) {
							// The comparison is on text, so only a value of exactly "0" is
							// skipped.
							if (!data.typeStatisticsList!!.get(i).totalAmount.equals("0")) {
								nonZeroCount = nonZeroCount+1
							}
						}
					}
				}
				showStatisticsData(data!!.statisticsDataList!!)
				updateTypeList(data!!.typeStatisticsList)
				updateTagList(data!!.tagStatisticsList)
				dismissLoading()
			} else {
				if (ResultUtils.isLoginExpired(result.code, result.message)) {
					showLogoutDialog()
				} else {
					dismissLoading()
					ToastUtils.show(result.message)
				}
			}
		} catch (e: Exception) {
			dismissLoading()
			ToastUtils.show(e.toString())
		}
	}
	private suspend fun getToken(map: MutableMap<String, Any>) {
		try {
			val client = ApiClient(1)
			val service = client.create()
			val deviceId = DeviceUtils.getUniqueDeviceId()
			val result = service.fetchToken(map,deviceId)
			// On any other code or null data, the stored token is left as it was.
			if (result.code == 200 && result.data != null) {
					val data = result.data as LoginResponse
					PetAdapter.saveString("login_token", data.token)
			}
		} catch (e: Exception) {
			// failures while fetching the token are ignored
		}
	}
}
