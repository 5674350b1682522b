package app.core.wifi

import com.zennora.state.WifiNetwork

/** What the Wi-Fi scanner (PermissionTipDialog.show) reports. */
interface WifiStateListener {
    /** A scan that takes time has begun; the scanner reads the latest results at once and does not call it. */
    fun onLoading() {}

    /** The location permission is missing. */
    fun onPermissionDenied()

    /** Location is unusable: the permission is missing or the location service is off. */
    fun onLocationDenied() {}

    fun onWifiToggled(enable: Boolean)

    /** The scanned networks, sorted: connected first, then saved ones, then by signal. */
    fun onScanResult(list: MutableList<WifiNetwork>?)
}
