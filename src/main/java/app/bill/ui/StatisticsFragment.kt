/*
 * Shows bookkeeping figures for a chosen period and keeps them in step with the server or, when
 * logged out, with bills stored on the phone. The picker and range listeners set the period fields
 * (year, month, dateType, startTime/endTime) and then call reload. reload either uploads pending
 * local bills or runs three suspend requests in order inside lifecycleScope: expense totals,
 * income totals, then the bill list. periodMap turns the period fields into each request map, and
 * getStatisticsType picks which cached list slot a response fills. The chart popup, delete dialogs
 * and detail screen hang off rows and touches built from the results, and a successful delete
 * calls reload again.
 */
package app.bill.ui

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.dialog.DatePickerDialog
import app.dialog.DateRangeDialog
import app.dialog.DeleteDialog
import app.network.ApiClient
import app.common.util.DeviceUtils
import app.common.util.LoadingDialog
import app.common.util.PetAdapter
import app.common.util.ToastUtils
import app.util.ext.formatDecimal
import app.util.ext.isLoggedIn
import app.util.ext.isNeedLogin
import com.calrolix.ulpkdb.bill.BillDetailActivity
import com.calrolix.ulpkdb.data.bill.BillChangedEvent
import com.calrolix.ulpkdb.data.bill.BillEntry
import com.calrolix.ulpkdb.data.bill.BillUploadBean
import com.calrolix.ulpkdb.data.bill.StatisticsItem
import com.calrolix.ulpkdb.data.bill.StatisticsResponse
import com.common.network.ApiResponse
import com.daltavo.app.bill.AddBillActivity
import com.github.mikephil.charting.charts.LineChart
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mh.wifi.stdwf.R
import java.math.BigDecimal
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_statistics.*
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The bookkeeping tab: income, expense, balance and average of a month, a year or a range, the
 * chart's points, the sums per category and per label, and the period's bills by day.
 */
class StatisticsFragment : Fragment() {
	var year = Calendar.getInstance().get(Calendar.YEAR)
	/**
	 * Calendar.MONTH counts from 0, so adding 1 keeps month in 1..12, the range periodMap sends
	 * and showLocalBills pads to two digits.
	 */
	var month = Calendar.getInstance().get(Calendar.MONTH) + 1
	// The date picker's type: 2 picks a month, 1 a year. A range (startTime set) goes before both.
	var dateType = 2
	var startTime: String? = null
	var endTime: String? = null
	/**
	 * Recounted from zero by each statistics response, so after reload it holds the income
	 * response's count of categories whose total is not the exact string "0".
	 */
	var nonZeroCount = 0
	/**
	 * The points a chart tap is mapped onto; replaced by showStatisticsList and emptied when local
	 * bills are shown.
	 */
	var chartPoints: List<StatisticsItem> = ArrayList()
	private var loadingDialog: LoadingDialog? = null
	/**
	 * Each pair of caches is keyed by getStatisticsType: the year slots when a whole year is
	 * picked, the month slots for a month or a range.
	 */
	private var monthStatisticsList: List<StatisticsItem>? = null
	private var yearStatisticsList: List<StatisticsItem>? = null
	private var monthTypeStatisticsList: List<StatisticsItem>? = null
	private var yearTypeStatisticsList: List<StatisticsItem>? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.fragment_statistics, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Registered here and unregistered in onDestroyView, so onEvent only reaches the fragment
		// while its views exist.
		EventBus.getDefault().register(this)
		tv_time.text = "${year}年${month}月"
		tv_month.setOnClickListener { showDatePicker(2) }
		tv_year.setOnClickListener { showDatePicker(1) }
		tv_range.setOnClickListener {
			val dialog = DateRangeDialog(requireActivity())
			dialog.setOnRangeSelectListener(TimeRangeListener())
			dialog.show()
		}
		tv_add.setOnClickListener { startActivity(Intent(requireContext(), AddBillActivity::class.java)) }
		refresh_layout.setEnableLoadMore(false)
		refresh_layout.setOnRefreshListener(object : OnRefreshListener {
			override fun onRefresh(refreshLayout: RefreshLayout) {
				StatisticsRefreshAction(this@StatisticsFragment)()
			}
		})
		// The listener returns true, so the chart consumes every touch; only ACTION_UP goes on to
		// the popup in onChartTouched.
		line_chart.setOnTouchListener { v, event ->
			onChartTouched(v, event)
			true
		}
		// Created before reload so onChartTouched and showChartPopup can dereference it with !!
		// once a point exists.
		popupWindow = PopupWindow(layoutInflater.inflate(R.layout.popup_chart, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		reload()
	}

	override fun onDestroyView() {
		EventBus.getDefault().unregister(this)
		popupWindow?.dismiss()
		super.onDestroyView()
	}

	// A login (tag 1) or any other change reloads; reload uploads the bills kept on the phone first.
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: BillChangedEvent) {
		reload()
	}

	private fun showDatePicker(type: Int) {
		val dialog = DatePickerDialog(requireActivity(), type)
		dialog.setOnDateSelectedListener(DateWheelListener(type))
		dialog.show()
	}

	inner class DateWheelListener(private val type: Int) : DatePickerDialog.OnDateSelectedListener {
	    override fun onDateSelected( year: Int, month: Int, day: Int) {
		    // The picker's type, and leaving a range, take effect only with a confirmed date.
		    dateType = type
		    startTime = null
		    // The callback's parameters shadow the fragment's year and month, so the fields need
		    // the qualified receiver.
		    this@StatisticsFragment.year = year
		    this@StatisticsFragment.month = month
		    // type 2 shows year and month, any other type the year only
		    if (dateType == 2) {
			    tv_time.text = "${this@StatisticsFragment.year}\u5e74${this@StatisticsFragment.month}\u6708"
		    } else {
			    tv_time.text = "${this@StatisticsFragment.year}\u5e74"
		    }
		    reload()
		}
	}
	inner class TimeRangeListener : DateRangeDialog.OnRangeSelectListener {
	    override fun onRangeSelected( mstartTime: String?, mendTime: String?) {
		    // dateType is left unchanged here; a non-null startTime takes priority over it in
		    // periodMap, getStatisticsType and showLocalBills.
		    startTime = mstartTime
		    endTime = mendTime
		    tv_time.text = startTime + "-" + endTime
		    reload()
		}
	}
	
	private suspend fun requestOutData(map: MutableMap<String, Any>) {
		try {
			val client = ApiClient(1)
			val service = client.create()
			val result = service.getStatistics(map)
			if (result.code == 200) {
				// Counts restart for each response, so requestIntData, which runs after this,
				// leaves the final value.
				nonZeroCount = 0
				val data: StatisticsResponse? = result.data
				 
					val total = data!!.totalAmount
					tv_amount_out.text=total
				
				val avg = data!!.averageAmount
				setAverageAmount(avg)
				// count the types whose total is not "0"
				data.typeStatisticsList?.let {
					if ((data.typeStatisticsList!!.size)>0){
						for (i in 0..(data.typeStatisticsList!!.size-1)) {
							if (!data.typeStatisticsList!!.get(i).totalAmount.equals("0")) {
								nonZeroCount = nonZeroCount+1
							}
						}
					}
				}
				// The list is stored in the slot chosen by getStatisticsType and drawn at once;
				// requestIntData later replaces the chart, average, category rows and tag rows
				// with income data, so only tv_amount_out keeps expense figures.
				setStatisticsData(data!!.statisticsDataList!!)
				showStatisticsList(data!!.statisticsDataList!!)
				setTypeStatistics(data!!.typeStatisticsList)
				showTypeStatistics(data!!.typeStatisticsList!!)
				setTagStatistics(data!!.tagStatisticsList)
				// Closes the dialog opened in reload; error paths close it too, except the login
				// case.
				setLoading(false)
			} else {
				if (isNeedLogin(result.code, result.message)) {
					handleTokenExpired()
				} else {
					setLoading(false)
					ToastUtils.show(result.message)
				}
			}
		} catch (e: Exception) {
			setLoading(false)
			ToastUtils.show(e.toString())
		}
	}
	private suspend fun getToken(map: MutableMap<String, Any>) {
		try {
			val client = ApiClient(1)
			val service = client.create()
			val deviceId = DeviceUtils.getUniqueDeviceId()
			val result = service.getToken(map,deviceId)
			if (result.code == 200 && result.data != null) {
					val data = result.data
					PetAdapter.put("login_token", data.token)
			}
		} catch (e: Exception) {
			// failures while fetching the token are ignored
		}
	}


     /**
      * Shared by onChartTouched and showChartPopup; the postDelayed dismiss also checks it for
      * null and isShowing before closing it.
      */
     var popupWindow: PopupWindow? = null

     private fun handleTokenExpired() {
          ToastUtils.show("未登录")
     }

     /**
      * An upload that fails leaves the local bills in place, so the next reload takes the upload
      * branch again; that branch does not show the loading dialog.
      */
     fun reload() {
          // Logged out, the bills kept on the phone are shown; logged in, they are uploaded first
          // (the upload reloads). Expense is asked before income, since the balance is read back
          // from both totals.
          if (!isLoggedIn()) {
               showLocalBills()
               setRefreshing(false)
               return
          }
          val bills = localBills()
          if (bills.isNotEmpty()) {
               lifecycleScope.launch { saveLocalBills(BillUploadBean(bills)) }
               return
          }
          setLoading(true)
          lifecycleScope.launch {
               requestOutData(periodMap(2))
               requestIntData(periodMap(1))
               requestBills(periodMap(0))
               // The requests catch everything, a cancellation too: stop here once the tab is gone.
               ensureActive()
               setRefreshing(false)
               setLoading(false)
          }
     }

     private fun setRefreshing(refreshing: Boolean) {
          // Only false has an effect, ending the pull-to-refresh animation; true is a no-op.
          if (!refreshing) refresh_layout.finishRefresh()
     }

     private fun setLoading(loading: Boolean) {
          if (loading) {
               // Created once and reused; later calls only show or dismiss the same dialog.
               if (loadingDialog == null) loadingDialog = LoadingDialog(requireContext(), R.style.LoadingDialog)
               loadingDialog!!.show()
          } else {
               loadingDialog?.dismiss()
          }
     }

     fun dp(value: Float): Int {
          // Adds 0.5 before truncating to round to the nearest pixel: 21 dp at density 1.5 gives
          // 31.5 + 0.5 = 32 px.
          return (value * resources.displayMetrics.density + 0.5f).toInt()
     }

     private suspend fun deleteBill(billId: Long) {
          try {
               val api = ApiClient(1).create()
               val response: ApiResponse<Unit> = api.deleteBill(id = billId)
               if (response.code == 200) {
                    ToastUtils.show("删除成功")
                    setRefreshing(false)
                    setLoading(false)
                    // On success the delete triggers a full reload; exceptions in this method are
                    // dropped without any message.
                    reload()
               } else if (isNeedLogin(response.code, response.message)) {
                    handleTokenExpired()
               } else {
                    ToastUtils.show(response.message)
               }
          }catch (e: Exception){

          }
     }

     private suspend fun deleteDayBill(deleteDayBill: Long) {
          try {
               val api = ApiClient(1).create()
               // The value comes from showBills, where the day's billDate has its dashes removed
               // before toLong, so a YYYY-MM-DD date is sent as the number YYYYMMDD.
               val response: ApiResponse<Unit> = api.deleteDayBill(date = deleteDayBill)
               if (response.code == 200) {
                    ToastUtils.show("删除成功")
                    setRefreshing(false)
                    setLoading(false)
                    reload()
               } else if (isNeedLogin(response.code, response.message)) {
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
          // Inside this method tv_time is the popup's time view passed in, not the header, and
          // view is the parameter, so the chart is found through this.view.
          try {
               val api = ApiClient(1).create()
               val response: ApiResponse<List<BillEntry>> = api.chartData(data = map)
               if (response.code == 200) {
                    val bills = response.data
                    if(bills != null && bills.size > 0) {
                         // Only the first returned bill's date is shown; an empty or null list
                         // shows nothing.
                         tv_time.text = bills[0].billDate
                         tv_amount.text = amount.toString()
                         val dm = DisplayMetrics()
                         requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                         val screenWidth = dm.widthPixels
                         val line_view_posX = IntArray(2)
                         (this.view?.findViewById<View>(R.id.line_chart) as LineChart).getLocationOnScreen(
                              line_view_posX)
                         // MeasureSpec 0 means unspecified, so the wrap_content popup reports its
                         // natural size before it is first shown.
                         popupWindow!!.contentView.measure(0, 0)
                         val popHeight = popupWindow!!.contentView.measuredHeight
                         val popupWidth = popupWindow!!.contentView.measuredWidth
                         val arrowOffset = dp(21f)
                         // Shift the popup so it stays within the screen horizontally
                         if(x + popupWidth > screenWidth) {
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10,
                                   line_view_posX[1] + y - popHeight
                              )
                         }else if((x + arrowOffset - popupWidth / 2) < 0){
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10 - (x + arrowOffset),
                                   line_view_posX[1] + y - popHeight
                              )
                         }else{
                              popupWindow!!.showAtLocation(
                                   view, Gravity.NO_GRAVITY,
                                   line_view_posX[0] + x - 10 - popupWidth / 2,
                                   line_view_posX[1] + y - popHeight
                              )
                         }
                         // onChartTouched passes false, so a tap's popup closes itself after 2000
                         // ms.
                         if(!isLong){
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
               } else if (isNeedLogin(response.code, response.message)) {
                    handleTokenExpired()
               } else {
                    ToastUtils.show(response.message)
               }
          }catch (e: Exception){
               ToastUtils.show(e.toString())
          }
     }


    private suspend fun requestIntData(map: MutableMap<String, Any>) {
        try {
            val api = ApiClient(1).create()
            val response = api.getStatistics(map)
            if (response.code == 200) {
                nonZeroCount = 0
                val data = response.data
                // Writing the income total before reading both text views relies on requestOutData
                // having filled tv_amount_out earlier in reload.
                requireView().findViewById<TextView>(R.id.tv_amount_in).text = data.totalAmount

                // 设置平均消费
                setAverageAmount(data.averageAmount)

                // 按金额不为 "0" 的分类逐个累加
                if (data.typeStatisticsList != null && data.typeStatisticsList!!.size > 0) {
                    for (i in 0..(data.typeStatisticsList!!.size - 1)) {
                        // Exact string compare, so "0.00" counts as non-zero; amounts "0", "12",
                        // "5" leave the count at 2.
                        if (!data.typeStatisticsList!![i].totalAmount.equals("0")) {
                            nonZeroCount = nonZeroCount + 1
                        }
                    }
                }

                // Both totals are parsed back from the screen text; text that is not numeric, such
                // as an empty view, throws, and the catch shows it as a toast. With an income of
                // "100.5" and an expense of "30", formatDecimal receives 70.5.
                val amountIn = BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString())
                val amountOut = BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())
                requireView().findViewById<TextView>(R.id.tv_balance).text = formatDecimal(amountIn.subtract(amountOut).toDouble())

                setStatisticsData(data.statisticsDataList!!)
                // This reads back the slot setStatisticsData just wrote, so the chart and category
                // rows show this income response.
                val list = if (getStatisticsType() == 2) getYearStatisticsList() else getMonthStatisticsList()
                showStatisticsList(list!!)

                setTypeStatistics(data.typeStatisticsList)
                val typeList = if (getStatisticsType() == 2) getYearTypeStatisticsList() else getMonthTypeStatisticsList()
                showTypeStatistics(typeList!!)

                setTagStatistics(data.tagStatisticsList)

                setLoading(false)
            } else if (isNeedLogin(response.code, response.message)) {
                handleTokenExpired()
            } else {
                ToastUtils.show(response.message)
            }
        } catch (e: Exception) {
            ToastUtils.show(e.toString())
        }
    }

    private suspend fun saveLocalBills(uploadBean: BillUploadBean) {
        try {
            val api = ApiClient(1).create()
            val response = api.uploadBills(uploadBean)
            if (response.code == 200) {
                ToastUtils.show("本地数据上传成功")
                // After a successful upload the stored labels and, through finishEditing, the
                // stored daily bills are cleared; the reload that follows then finds no local
                // bills and queries the server.
                BillCategoryManager.setLabels(java.util.ArrayList())
                setLoading(false)
                setRefreshing(false)
                finishEditing()
            } else if (isNeedLogin(response.code, response.message)) {
                handleTokenExpired()
            } else {
                ToastUtils.show(response.message)
            }
        } catch (e: Exception) {
        }
    }

	// The period asked of the server, for one bill type (0: both).
	private fun periodMap(billType: Int): MutableMap<String, Any> {
		// LinkedHashMap keeps keys in insertion order. For example, billType 2 with no range and
		// dateType 2 gives billType, year, month; with a range, year and month are left out and
		// both range ends are sent.
		val map = LinkedHashMap<String, Any>()
		if (billType != 0) map["billType"] = billType
		if (startTime != null) {
			map["startTime"] = startTime!!
			// Assumes endTime is set whenever startTime is; !! throws otherwise.
			map["endTime"] = endTime!!
		} else {
			map["year"] = year
			if (dateType == 2) map["month"] = month
		}
		return map
	}

	// 2: the year's lists (a point per month), 1: a month's or a range's (a point per day).
	private fun getStatisticsType(): Int = if (startTime == null && dateType == 1) 2 else 1

	private fun setAverageAmount(average: String) {
		tv_average.text = average
	}

	private fun setStatisticsData(list: List<StatisticsItem>) {
		// Only fills the cache; drawing is done separately by showStatisticsList.
		if (getStatisticsType() == 2) yearStatisticsList = list else monthStatisticsList = list
	}

	private fun getYearStatisticsList() = yearStatisticsList

	private fun getMonthStatisticsList() = monthStatisticsList

	private fun showStatisticsList(list: List<StatisticsItem>) {
		chartPoints = list
		line_chart.invalidate()
	}

	private fun setTypeStatistics(list: List<StatisticsItem>?) {
		if (getStatisticsType() == 2) yearTypeStatisticsList = list else monthTypeStatisticsList = list
	}

	private fun getYearTypeStatisticsList() = yearTypeStatisticsList

	private fun getMonthTypeStatisticsList() = monthTypeStatisticsList

	private fun showTypeStatistics(list: List<StatisticsItem>) {
		// Rows are rebuilt from scratch each time, so repeated loads never stack duplicates.
		ly_type.removeAllViews()
		for (item in list) addRow(ly_type, "${item.name}  ${item.totalAmount}")
	}

	private fun setTagStatistics(list: List<StatisticsItem>?) {
		ly_tag.removeAllViews()
		for (item in list.orEmpty()) addRow(ly_tag, "${item.name}  ${item.totalAmount}")
	}

	// The local bills are on the server now: drop them and show the server's.
	private fun finishEditing() {
		BillCategoryManager.saveDailyBills(ArrayList())
		reload()
	}

	// A tap on the chart shows the popup for the point under it.
	private fun onChartTouched(v: View, event: MotionEvent) {
		if (event.action != MotionEvent.ACTION_UP || chartPoints.isEmpty() || v.width == 0) return
		// Maps the tap's x onto an evenly spaced point index: with width 1000, 12 points and x
		// 950, 950 * 12 / 1000 = 11.4, giving index 11. coerceIn keeps taps at the edges inside
		// 0..size-1.
		val point = chartPoints[(event.x * chartPoints.size / v.width).toInt().coerceIn(0, chartPoints.size - 1)]
		val content = popupWindow!!.contentView
		lifecycleScope.launch {
			// The point's name is sent as the date, and its totalAmount is shown as the popup
			// amount.
			showChartPopup(hashMapOf("date" to point.name), content.findViewById(R.id.tv_popup_time),
				content.findViewById(R.id.tv_popup_amount), point.totalAmount, event.x.toInt(), v, event.y.toInt(), false)
		}
	}

	// The period's bills: the server's chart data for the period.
	private suspend fun requestBills(map: MutableMap<String, Any>) {
		try {
			val response = ApiClient(1).create().chartData(data = map)
			if (response.code == 200) {
				// A null data list is drawn as no rows, which clears any earlier ones.
				showBills(response.data.orEmpty())
			} else if (isNeedLogin(response.code, response.message)) {
				handleTokenExpired()
			} else {
				ToastUtils.show(response.message)
			}
		} catch (e: Exception) {
			ToastUtils.show(e.toString())
		}
	}

	private fun localBills(): List<BillEntry> = BillCategoryManager.getDailyBills().orEmpty()
		.flatMap { it.JZHomeBillBean!!.dailyBillDetailList!!.flatMap { day -> day.userAccountBooks!! } }

	private fun showLocalBills() {
		// Month 3 gives the prefix "<year>-03"; with dateType 1 only the year prefix is matched.
		val prefix = if (dateType == 2) String.format("%d-%02d", year, month) else "$year"
		val bills = localBills().filter {
			// Range bounds are compared as strings, so they order correctly only when the bounds
			// and the billDate values share the same zero-padded format.
			if (startTime != null) it.billDate >= startTime!! && it.billDate <= endTime!! else it.billDate.startsWith(prefix)
		}
		// Only billType 1 counts as income; every other value, null included, is summed as
		// expense.
		val income = bills.filter { it.billType == 1 }.fold(BigDecimal.ZERO) { sum, bill -> sum.add(bill.billAmount) }
		val expense = bills.filter { it.billType != 1 }.fold(BigDecimal.ZERO) { sum, bill -> sum.add(bill.billAmount) }
		tv_amount_in.text = income.toString()
		tv_amount_out.text = expense.toString()
		tv_balance.text = formatDecimal(income.subtract(expense).toDouble())
		tv_average.text = ""
		showStatisticsList(ArrayList())
		showTypeStatistics(ArrayList())
		setTagStatistics(ArrayList())
		showBills(bills)
	}

	// Bills by day, newest first; logged in, a day's header deletes the day and a long press a bill.
	private fun showBills(bills: List<BillEntry>) {
		ly_bills.removeAllViews()
		// groupBy keeps the order in which keys first appear, so after the descending sort the day
		// groups come out newest first.
		for ((date, dayBills) in bills.sortedByDescending { it.billDate }.groupBy { it.billDate }) {
			val header = addRow(ly_bills, if (isLoggedIn()) "$date  删除" else date)
			if (isLoggedIn()) header.setOnClickListener { confirmDelete { deleteDayBill(date.replace("-", "").toLong()) } }
			for (bill in dayBills) {
				val row = addRow(ly_bills, "${bill.billName}  ${bill.tagName}${bill.remarks}  ${if (bill.billType == 1) "+" else "-"}${bill.billAmount}")
				row.setOnClickListener { openDetail(bill) }
				if (isLoggedIn()) row.setOnLongClickListener {
					confirmDelete { deleteBill(bill.id) }
					true
				}
			}
		}
	}

	/**
	 * Returns the row so callers can attach click and long-click handlers to it.
	 */
	private fun addRow(layout: LinearLayout, text: String): TextView {
		val row = TextView(requireContext())
		row.text = text
		row.setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
		layout.addView(row)
		return row
	}

	private fun confirmDelete(action: suspend () -> Unit) {
		val dialog = DeleteDialog(requireActivity())
		dialog.setOnDeleteListener(object : DeleteDialog.OnDeleteListener {
			override fun delete() {
				// The suspend action runs only after the user confirms, inside lifecycleScope, so
				// it is cancelled with the fragment.
				lifecycleScope.launch { action() }
			}
		})
		dialog.show()
	}

	private fun openDetail(bill: BillEntry) {
		val intent = Intent(requireContext(), BillDetailActivity::class.java)
		intent.putExtra("billId", bill.id)
		// A null billType is sent as 2, and billAmount is passed in its string form.
		intent.putExtra("billType", bill.billType ?: 2)
		intent.putExtra("billTypeName", bill.billTypeName)
		intent.putExtra("billName", bill.billName)
		intent.putExtra("billAmount", bill.billAmount.toString())
		intent.putExtra("billDate", bill.billDate)
		intent.putExtra("remarks", bill.remarks)
		intent.putExtra("tagName", bill.tagName)
		intent.putExtra("dailyBillId", bill.dailyBillId)
		intent.putExtra("chooseMonth", bill.chooseMonth)
		startActivity(intent)
	}
}
