package app.core.wifi

import com.zennora.state.WifiNetwork

/** What the Wi-Fi scanner (PermissionTipDialog.show) reports, in this order. */
interface WifiStateListener {
    fun onLoading() {}

    /** The location permission is missing. */
    fun onPermissionDenied()

    /** Location is unusable: the permission is missing or the location service is off. */
    fun onLocationDenied() {}

    fun onWifiToggled(enable: Boolean)

    /** The scanned networks, sorted: connected first, then saved ones, then by signal. */
    fun onScanResult(list: MutableList<WifiNetwork>?)
}
