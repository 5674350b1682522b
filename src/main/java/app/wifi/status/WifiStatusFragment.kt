/*
 * Shows the device's Wi-Fi state on one screen and sends taps on its controls to other activities.
 * PermissionTipDialog is given stateListener, whose callbacks store a code in connectState and
 * pass it to updateViews, which redraws the labels, icon and strength row. The scan callback first
 * calls reloadWifiInfo, which builds currentNetwork from WifiManager's connection info and saved
 * configurations. initView registers with EventBus (undone in onDestroy) and wires the refresh and
 * click handlers, each run through performAction. The "isFirst1" flag, set true in initView and
 * cleared in onResume, makes onResume call prepareGroup once after each initView.
 */
package app.wifi.status

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View

import app.core.wifi.PermissionTipDialog
import app.core.wifi.SsidFormatter
import app.core.wifi.WifiStateListener
import app.core.wifi.WifiStatusCallback
import app.push.prefs.PushPreferences
import app.common.util.ClickHelper
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import app.ui.fragment.base.BaseFragment
import app.util.ext.checkPermission
import app.util.ext.locationPermissions
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.util.ext.randomInt
import common.web.core.page.WebHelper

import com.mh.wifi.stdwf.R
import com.message.bus.EventMessage
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zennora.state.WifiNetwork

import kotlinx.android.synthetic.main.fragment_wifi_status.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

import kotlin.random.Random

import com.calrolix.ulpkdb.cleanup.ResultPageA
import com.calrolix.ulpkdb.cleanup.SpeedUpActivity
import com.calrolix.ulpkdb.cleanup.SpeedupActivity
import com.calrolix.ulpkdb.cleanup.WifiListActivity
import com.calrolix.ulpkdb.cleanup.WifiSecurityActivity
import com.calrolix.ulpkdb.cleanup.CountdownActivity
import com.dramenia.ui.SettingActivity

class WifiStatusFragment : BaseFragment(), WifiStatusCallback {
    /**
     * Written by reloadWifiInfo and onScanResult and read by updateViews in state 4 through !!, so
     * state 4 is only set after onScanResult has checked it is non-null with a usable SSID.
     */
    private var currentNetwork: WifiNetwork? = null
    /**
     * Percentage shown in the strength bar and text in state 4, taken from the first scan entry's
     * priority; it keeps its last value when a scan list is null or empty.
     */
    var signalStrength = 0
    /**
     * Null until the first listener callback. Codes: 1 location denied, 2 Wi-Fi off, 3 not
     * connected, 4 connected, 5 permission denied.
     */
    private var connectState: Int? = null
    private val stateListener: WifiStateListener = object : WifiStateListener {
        override fun onPermissionDenied() {
            // Only stores 5 and does not call updateViews, so the screen keeps whatever state it
            // last showed.
            connectState = 5
        }

        override fun onWifiToggled(enable: Boolean) {
            // Only the switch-off case is handled here; enabling Wi-Fi changes neither the state
            // nor the views.
            if (!enable) {
                connectState = 2
                updateViews(connectState!!)
            }
        }

        override fun onLocationDenied() {
            connectState = 1
            updateViews(connectState!!)
        }

        override fun onScanResult(list: MutableList<WifiNetwork>?) {
            // This runs first, so a non-empty scan list then replaces the network found here with
            // its first entry if that one is connected (the scanner sorts it first), else with
            // none. A null or empty list keeps the reloaded (or earlier) network, and
            // signalStrength keeps its old value.
            reloadWifiInfo()
            if (list != null && list.size != 0) {
                // The first entry's priority is used even when that entry is not connected; in
                // that case currentNetwork becomes null, state 3 follows and the strength row is
                // hidden anyway.
                signalStrength = list[0].priority
                currentNetwork = list[0].takeIf { it.isConnected }
            }
            // An SSID that is empty or equals "unknown ssid" counts as not connected, for example
            // a connected entry whose SSID is "unknown ssid" ends in state 3.
            if (currentNetwork != null && !currentNetwork!!.ssid.isNullOrEmpty() && currentNetwork!!.ssid != "unknown ssid") {
                connectState = 4
                updateViews(connectState!!)
            } else {
                connectState = 3
                updateViews(connectState!!)
            }
        }
    }

    override fun initView() {
        // Set on every view build so that the next onResume runs prepareGroup once.
        PetAdapter.put("isFirst1", true)
        EventBus.getDefault().register(this)
        val activity = requireActivity()
        TitleBarHelper.fitTitleBar(activity, rl_main_top)
        // Random.nextInt(160) yields 0..159, so the stored value falls in 270..429 and is redrawn
        // each time initView runs.
        PushPreferences.getInstance().state = Random.nextInt(160) + 270
        PushPreferences.getInstance().generation = randomInt(2, 10)
        // Starts the dialog flow that reports back through stateListener and so sets the first
        // connectState.
        showPermissionTip()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pulling to refresh shows the dialog again to re-read the Wi-Fi state, and
                // finishRefresh is called at once rather than after any callback arrives.
                requireActivity().performAction {}
                PermissionTipDialog.show(requireActivity(), stateListener)
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        ClickHelper.bind(tv_connect) {
            requireActivity().performAction({
                // The label is the one updateViews sets for state 1, so only the location-denied
                // screen requests location permissions (request code 3) and then reopens the
                // dialog; every other label, including the Wi-Fi-off one, opens WifiListActivity.
                if (tv_connect.text.toString() == "开启权限") {
                    requireActivity().checkPermission(locationPermissions, 3) {
                        PermissionTipDialog.show(
                            requireActivity(),
                            stateListener
                        )
                    }
                } else {
                    startActivity<WifiListActivity>()
                }
            })
        }
        ClickHelper.bind(iv_dustbin) {
            requireActivity().performAction({
                startActivity<CountdownActivity>()
            })
        }
        ClickHelper.bind(tv_wljs) {
            requireActivity().performAction({
                startActivity<ResultPageA>()
            })
        }
        ClickHelper.bind(iv_lljc) {
            requireActivity().performAction({
                startActivity<SpeedUpActivity>()
            })
        }
        ClickHelper.bind(iv_fcw) {
            requireActivity().performAction({
                startActivity<SpeedupActivity>()
            })
        }
        ClickHelper.bind(iv_fbj) {
            requireActivity().performAction({
                startActivity<WifiSecurityActivity>()
            })
        }
        ClickHelper.bind(iv_setting) {
            requireActivity().performAction({
                startActivity<SettingActivity>()
            })
        }
        ClickHelper.bind(ll_beian) {
            requireActivity().performAction({
                // Opens the record-query web page in WebHelper with the given title.
                WebHelper.open(
                    requireContext(),
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "备案"
                )
            })
        }
    }

    /**
     * WiFi连接相关
     */
    override fun onConnectStatus(status: String) {
        // Only logs the status; the follow-up call has no shown effect.
        Log.e("wifi connect status = ", status.toString())
        onStatusChanged()
    }

    private fun savePushToken(currentNetwork: WifiNetwork?) {
        // Falls back to "未知" when the SSID is null or empty; otherwise the SSID is non-empty, so
        // the !! below cannot fail.
        val trackId = if (currentNetwork?.ssid.isNullOrEmpty()) "未知" else currentNetwork?.ssid
        PushPreferences.getInstance().setPushToken(trackId!!)
    }

    private fun onStatusChanged() {
    }

    override fun onSpeedUpdate() {
        refreshNetSpeed()
    }

    override fun onDestroy() {
        // Pairs with the register call in initView; it runs in onDestroy, not onDestroyView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_status
    }

    /**
     * Delivered on the main thread; only the "update_net_speed" message triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageWrap: EventMessage) {
        if (messageWrap.message == "update_net_speed") {
            refreshNetSpeed()
        }
    }

    override fun onResume() {
        super.onResume()
        if (PetAdapter.getBoolean("isFirst1")) {
            // The flag is cleared before prepareGroup runs, so later resumes skip it until
            // initView sets it again.
            PetAdapter.put("isFirst1", false)
            requireActivity().prepareGroup(fl_container)
        }
    }

    //更新界面数据
    private fun updateViews(connectState: Int) {
        // Codes 1 to 3 differ only in texts and all hide the strength row. Code 4 fills in the
        // SSID and strength, and any other code only hides the row.
        if (connectState == 1) {//开启定位权限
            iv_wifi_state.setImageResource(R.mipmap.wifi_status_ic)
            tv_wifi_state.text = "定位未开启"
            tv_wifi_name.text = "获取WiFi信息需开启定位权限"
            tv_connect.text = "开启权限"
            ll_xhqd.visibility = View.GONE
        } else if (connectState == 2) {//WiFi未开启
            iv_wifi_state.setImageResource(R.mipmap.wifi_status_ic)
            tv_wifi_state.text = "WiFi未开启"
            tv_wifi_name.text = "请打开WiFi开关"
            tv_connect.text = "开启WiFi"
            ll_xhqd.visibility = View.GONE
        } else if (connectState == 3) {//WiFi未连接
            iv_wifi_state.setImageResource(R.mipmap.wifi_status_ic)
            tv_wifi_state.text = "WiFi未连接"
            tv_wifi_name.text = "请选择一个WiFi连接"
            tv_connect.text = "查看WiFi"
            ll_xhqd.visibility = View.GONE
        } else if (connectState == 4) {//WiFi已连接
            iv_wifi_state.setImageResource(R.mipmap.wc_xinhao)
            tv_wifi_state.text = "WiFi已连接"
            tv_wifi_name.text = currentNetwork!!.ssid
            tv_connect.text = "更换WiFi"
            ll_xhqd.visibility = View.VISIBLE
            progressBar_wifi_strength.progress = signalStrength
            tv_wifi_strength.text = signalStrength.toString() + "%"
        } else {
            ll_xhqd.visibility = View.GONE
        }
    }

    //更新wifi连接状态
    private fun reloadWifiInfo() {
        // 获取WifiManager实例
        val wifiManager =
            requireActivity().applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

        // 获取当前连接的WiFi信息
        val wifiInfo = wifiManager.connectionInfo
        // A null connection clears currentNetwork, which leads onScanResult to state 3 unless the
        // scan list supplies a connected entry.
        if (wifiInfo != null) {
            // 获取已保存的WiFi配置列表
            val configs = wifiManager.configuredNetworks
            val network = WifiNetwork()
            // If no saved configuration matches, or the list is empty, the loop stores nothing and
            // currentNetwork keeps its previous value. network.ssid is overwritten on each pass
            // but only kept on a match.
            for (conf in configs) {
                val scanResultSSID = SsidFormatter.format(conf.SSID)
                val connectSSID = SsidFormatter.format(wifiInfo.ssid)
                network.ssid = connectSSID
                // Both the formatted SSID and the network id must match, so a saved configuration
                // with the same name but a different id is skipped.
                if (connectSSID == scanResultSSID && wifiInfo.networkId == conf.networkId) {
                    if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                        network.isConnected = true
                        // The security label is stored in bssid: WPA_PSK or WPA_EAP gives
                        // "WPA/WPA2", otherwise a first WEP key gives "WEP", otherwise the network
                        // is labelled open.
                        if (conf.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] ||
                            conf.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_EAP]
                        ) {
                            network.bssid = "WPA/WPA2"
                        } else if (conf.wepKeys[0] != null) {
                            network.bssid = "WEP"
                        } else {
                            network.bssid = "开放WIFI"
                        }
                        // Maps RSSI onto 0..99 and stores it in priority, the same field
                        // onScanResult reads as the signal percentage.
                        val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
                        network.priority = level
                        Log.e("123:", wifiInfo.ssid + ",wifiInfo=" + network.bssid + "--rssi=" + level + "--connectSSID=" + connectSSID)
                        currentNetwork = network
                        // Saves this SSID as the push token once a matching, completed connection
                        // has been found.
                        savePushToken(network)
                        break
                    }
                }
            }
        } else {
            currentNetwork = null
        }
    }

    private fun showPermissionTip() {
        PermissionTipDialog.show(requireActivity(), stateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun refreshNetSpeed() {
    }
}
