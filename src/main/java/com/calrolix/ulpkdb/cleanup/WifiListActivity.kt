/*
 * Shows nearby Wi-Fi networks in a list and switches between the list, a Wi-Fi-off view and a
 * missing-location-permission view. initView builds the adapter and passes wifiListener to
 * PermissionTipDialog.show, and that listener then shows loading, fills the list and swaps views.
 * Tapping a row connects through WifiConnector with this activity as the status callback. Each
 * status report, and each switch to Wi-Fi on, schedules refreshWifiState two seconds later. That
 * refresh re-reads WifiStatusProvider, updates the views, flags and moves the connected network to
 * the top, and stores its SSID. The flags hasLocationPermission and locationReady decide which
 * view updateViewState shows.
 */
package com.calrolix.ulpkdb.cleanup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mh.wifi.stdwf.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calrolix.ulpkdb.base.BaseActivity2
import com.zennora.state.WifiNetwork
import com.zennora.state.WifiStateMonitor

import ui.device.adapter.DeviceAdapter
import app.push.prefs.PushPreferences

import app.core.wifi.WifiStatusCallback
import app.common.util.LoadingDialog
import app.core.wifi.PermissionTipDialog
import app.core.wifi.WifiConnector
import app.core.wifi.WifiStateListener
import app.core.wifi.WifiStatusProvider
import app.util.ext.checkPermission
import app.util.ext.hasPermission
import app.util.ext.locationPermissions
import app.util.ext.prepareGroup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.chad.library.adapter.base.BaseQuickAdapter
import app.common.util.PetAdapter
import app.common.util.TitleBarHelper
import app.common.util.ClickHelper

class WifiListActivity : BaseActivity2(), WifiStatusCallback {
    /**
     * Assigned in initView before PermissionTipDialog.show registers wifiListener, so the
     * listener's non-null assertions find it set.
     */
    var adapter: DeviceAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Starts true and becomes false only in onPermissionDenied. Every reload path
     * (pull-to-refresh, return from settings, permission granted) sets it back to true before
     * rescanning.
     */
    var hasLocationPermission = true
    /**
     * Holds the last value from onWifiToggled. Until it becomes true, updateViewState changes
     * nothing.
     */
    var locationReady = false

    private val wifiListener = object : WifiStateListener {
        override fun onLoading() {
            showLoadingDialog()
        }

        override fun onPermissionDenied() {
            hasLocationPermission = false
            // If the list view is absent, the denial is still recorded in hasLocationPermission
            // but no views change.
            if (findViewById<RecyclerView>(R.id.rv_wifi_list) == null) {
                return
            }
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            ClickHelper.bind(findViewById(R.id.tv_wifi_loca)) {
                requestLocationPermission()
            }
        }

        override fun onScanResult(list: MutableList<WifiNetwork>?) {
            list?.let {
                // An empty list returns early, so the rows from the previous scan stay on screen.
                if (list.isNullOrEmpty()) {
                    return
                }
                adapter!!.setNewData(list)
                adapter!!.notifyDataSetChanged()
                // Stores the SSID of the first row the scan already marks as connected, before
                // refreshWifiState recomputes the flags.
                setConnectedSsidTitle(list)
            }
        }

        override fun onWifiToggled(enabled: Boolean) {
            locationReady = enabled
            if (enabled) {
                scheduleWifiRefresh()
            } else {
                showWifiOffView()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_wifi_list

    override fun initData() {
    }

    @SuppressLint("MissingPermission")
    override fun initView(savedInstanceState: Bundle?) {
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        prepareGroup(flContainer)

        val titleBar = findViewById<RelativeLayout>(R.id.rl_com_title)
        TitleBarHelper.fitTitleBar(this, titleBar)
        TitleBarHelper.setDarkStatusBar(this, true)

        adapter = DeviceAdapter(this)
        adapter?.setOnItemClickListener { adapter1, view, position ->
            onItemClick(adapter1, view, position)
        }
        // Starts the first scan. Its results arrive through wifiListener.
        PermissionTipDialog.show(this, wifiListener)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = adapter

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                hasLocationPermission = true
                // finishRefresh runs right after the scan starts, so the spinner stops before any
                // results arrive.
                loadWifiList()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
        ClickHelper.bind(findViewById(R.id.iv_com_back)) {
            finish()
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        checkPermission(locationPermissions, 3) {
            // The cast expects every adapter item to be a WifiNetwork.
            val wifi = adapter.getItem(position) as WifiNetwork
            WifiConnector.connect(this, wifi, this)
        }
    }

    override fun onConnectStatus(status: String) {
        Log.e("wifi connect status = ", status)
        // Every status, whatever its text, leads to the same delayed refresh.
        scheduleWifiRefresh()
    }

    fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivityForResult(intent, REQUEST_WIFI_SETTINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            // On return from settings, the list reloads only if fine location is granted.
            // Otherwise the current view stays.
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                hasLocationPermission = true
                loadWifiList()
            }
        }
    }

    fun requestLocationPermission() {
        checkPermission(
            locationPermissions,
            REQUEST_PERMISSIONS
        ) {
            hasLocationPermission = true
            loadWifiList()
        }
    }

    fun showWifiOffView() {
        findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
        ClickHelper.bind(findViewById(R.id.tv_wifi_open2)) {
            // Creates the monitor that reloads the list, then opens the system Wi-Fi settings.
            showLocationTip()
            openWifiSettings()
        }
    }

    private fun showLoadingDialog() {
        // Creates the dialog once and reuses it. The isShowing check stops a second show while it
        // is visible.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, R.style.LoadingDialog)
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    private fun loadWifiList() {
        // Repeats the same scan flow that initView starts.
        PermissionTipDialog.show(this, wifiListener)
    }

    fun updateViewState(state: WifiStatusProvider.Status) {
        if (!locationReady) {
            return
        }
        if (state.isWifiEnabled) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
        }

        // Runs after the Wi-Fi branch, so a missing permission shows the location view whether
        // Wi-Fi is on or off.
        if (!hasLocationPermission) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            ClickHelper.bind(findViewById(R.id.tv_wifi_loca)) {
                // Checks the permission here and again inside requestLocationPermission.
                checkPermission(locationPermissions, 3) {
                    requestLocationPermission()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Both preference keys are set to true on every pause.
        PetAdapter.put("isFirst", true)
        PetAdapter.put("isFirst1", true)
    }

    companion object {
        private const val REQUEST_WIFI_SETTINGS = 1000
        /**
         * Has the same value as the literal 3 used in onItemClick and updateViewState.
         */
        private const val REQUEST_PERMISSIONS = 3

        /**
         * Runs in a fixed order: views, then connection flags, then reordering, then the stored
         * SSID, and last the adapter notification. It edits adapter.data in place.
         */
        fun refreshWifiState(activity: WifiListActivity) {
            val state = WifiStatusProvider.getStatus()
            activity.updateViewState(state)
            val adapter = activity.adapter
            if (adapter != null) {
                val wifiList = adapter.data
                for (item in wifiList) {
                    // With Wi-Fi off, every row is marked disconnected, so no row moves and the
                    // stored SSID becomes the placeholder.
                    if (!state.isWifiEnabled) {
                        item.isConnected = false
                    } else {
                        val current = state.currentSsid
                        var isConnected = false
                        if (!current.isNullOrEmpty()) {
                            // Strips every double quote, so a current SSID read as "Home", quotes
                            // included, matches a row whose ssid is Home.
                            val currentSsid = current.replace("\"", "")
                            // If several rows share the connected SSID, all of them are flagged,
                            // but only the first one is moved.
                            if (currentSsid == item.ssid) {
                                isConnected = true
                            }
                        }
                        item.isConnected = isConnected
                    }
                }

                // Move the connected network to the top of the list
                val connectedWifi = wifiList.firstOrNull { it.isConnected }
                if (connectedWifi != null) {
                    val index = wifiList.indexOf(connectedWifi)
                    // Example: a connected row at index 3 is removed and inserted at index 0, and
                    // the rows that were at 0–2 each move down one place. At index 0 the list
                    // stays as it is.
                    if (index > 0) {
                        wifiList.remove(connectedWifi)
                        wifiList.add(0, connectedWifi)
                    }
                }

                activity.setConnectedSsidTitle(wifiList)
                adapter.notifyDataSetChanged()
            }

        }
    }

    fun scheduleWifiRefresh() {
        // Each call posts its own runnable and none is cancelled, so two quick status reports
        // cause two refreshes.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            refreshWifiState(this)
        }, 2000)
    }

    private fun setConnectedSsidTitle(wifiList: List<WifiNetwork>) {
        // Takes the first connected row. If there is none, or its SSID is null or empty, a fixed
        // placeholder text is stored instead.
        val ssid = wifiList.firstOrNull { it.isConnected }?.ssid
        PushPreferences.getInstance().setPushToken(if (ssid.isNullOrEmpty()) "未知" else ssid)
    }

    private fun showLocationTip() {
        // The monitor is created with a reload callback, and no reference to it is kept here.
        WifiStateMonitor(this) {
            loadWifiList()
        }
    }
}
