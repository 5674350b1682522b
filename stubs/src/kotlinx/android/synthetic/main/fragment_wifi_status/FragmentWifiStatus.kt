// Stands in for Kotlin Android Extensions' synthetic views of fragment_wifi_status (the plugin
// runs only on Kotlin 1.7): one property per id that WifiStatusFragment reads.
package kotlinx.android.synthetic.main.fragment_wifi_status

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each property searches the fragment's root view again on every read, unlike the plugin's cached
 * lookup; before onCreateView or after onDestroyView requireView throws here, while the plugin
 * returns null.
 */
val Fragment.rl_main_top: View get() = requireView().findViewById(R.id.rl_main_top)
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.tv_connect: TextView get() = requireView().findViewById(R.id.tv_connect)
val Fragment.iv_dustbin: View get() = requireView().findViewById(R.id.iv_dustbin)
val Fragment.tv_wljs: View get() = requireView().findViewById(R.id.tv_wljs)
val Fragment.iv_lljc: View get() = requireView().findViewById(R.id.iv_lljc)
val Fragment.iv_fcw: View get() = requireView().findViewById(R.id.iv_fcw)
val Fragment.iv_fbj: View get() = requireView().findViewById(R.id.iv_fbj)
val Fragment.iv_setting: View get() = requireView().findViewById(R.id.iv_setting)
val Fragment.ll_beian: LinearLayout get() = requireView().findViewById(R.id.ll_beian)
val Fragment.fl_container: FrameLayout get() = requireView().findViewById(R.id.fl_container)
val Fragment.iv_wifi_state: ImageView get() = requireView().findViewById(R.id.iv_wifi_state)
val Fragment.tv_wifi_state: TextView get() = requireView().findViewById(R.id.tv_wifi_state)
val Fragment.tv_wifi_name: TextView get() = requireView().findViewById(R.id.tv_wifi_name)
val Fragment.ll_xhqd: LinearLayout get() = requireView().findViewById(R.id.ll_xhqd)
val Fragment.progressBar_wifi_strength: ProgressBar get() = requireView().findViewById(R.id.progressBar_wifi_strength)
val Fragment.tv_wifi_strength: TextView get() = requireView().findViewById(R.id.tv_wifi_strength)
