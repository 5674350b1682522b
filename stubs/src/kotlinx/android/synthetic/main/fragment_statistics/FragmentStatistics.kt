// Stands in for Kotlin Android Extensions' generated kotlinx.android.synthetic.main.fragment_statistics
// (the plugin runs only on Kotlin 1.7): one property per id that StatisticsFragment reads.
package kotlinx.android.synthetic.main.fragment_statistics

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each read looks the view up again by id, unlike the plugin, which caches found views; without a
 * view, requireView throws here, where the plugin gives null.
 */
val Fragment.tv_time: TextView get() = requireView().findViewById(R.id.tv_time)
val Fragment.tv_month: TextView get() = requireView().findViewById(R.id.tv_month)
val Fragment.tv_year: TextView get() = requireView().findViewById(R.id.tv_year)
val Fragment.tv_range: TextView get() = requireView().findViewById(R.id.tv_range)
val Fragment.tv_add: TextView get() = requireView().findViewById(R.id.tv_add)
val Fragment.refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.refresh_layout)
val Fragment.tv_amount_in: TextView get() = requireView().findViewById(R.id.tv_amount_in)
val Fragment.tv_amount_out: TextView get() = requireView().findViewById(R.id.tv_amount_out)
val Fragment.tv_balance: TextView get() = requireView().findViewById(R.id.tv_balance)
val Fragment.tv_average: TextView get() = requireView().findViewById(R.id.tv_average)
val Fragment.line_chart: LineChart get() = requireView().findViewById(R.id.line_chart)
val Fragment.ly_type: LinearLayout get() = requireView().findViewById(R.id.ly_type)
val Fragment.ly_tag: LinearLayout get() = requireView().findViewById(R.id.ly_tag)
val Fragment.ly_bills: LinearLayout get() = requireView().findViewById(R.id.ly_bills)
