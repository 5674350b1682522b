/*
 * Checks the location permission, then the location service, then the Wi-Fi switch, telling the
 * listener and stopping at the first that fails. Otherwise it builds WifiNetwork items from the
 * latest scan results and hands them to onScanResult.
 */
package app.core.wifi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import androidx.core.location.LocationManagerCompat
import app.util.ext.hasPermissions
import app.util.ext.locationPermissions
import com.zennora.state.WifiNetwork

/**
 * The Wi-Fi scanner: checks the location permission and service, reports the Wi-Fi switch, then
 * the networks of the latest scan.
 */
object PermissionTipDialog {
    @SuppressLint("MissingPermission")
    fun show(activity: Activity, listener: WifiStateListener) {
        // A missing permission also means location is unusable, so both callbacks fire.
        if (!hasPermissions(*locationPermissions)) {
            listener.onPermissionDenied()
            listener.onLocationDenied()
            return
        }
        if (!LocationManagerCompat.isLocationEnabled(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)) {
            listener.onLocationDenied()
            return
        }
        val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Reported before the switch check, so the listener hears the state either way.
        listener.onWifiToggled(wifiManager.isWifiEnabled)
        if (!wifiManager.isWifiEnabled) {
            return
        }
        wifiManager.startScan()
        val connectedSsid = SsidFormatter.format(wifiManager.connectionInfo?.ssid)
        val configs = wifiManager.configuredNetworks.orEmpty()
        // Strongest first, then distinctBy keeps one entry per SSID: of two "Home" access points
        // at -50 and -70 dBm, the -50 one survives.
        val list = wifiManager.scanResults.orEmpty()
            .filter { !it.SSID.isNullOrEmpty() }
            .sortedByDescending { it.level }
            .distinctBy { it.SSID }
            .map { result ->
                WifiNetwork().apply {
                    ssid = result.SSID
                    capabilities = result.capabilities
                    level = result.level
                    priority = WifiManager.calculateSignalLevel(result.level, 100)
                    scanResult = result
                    // Saved configurations hold quoted SSIDs, so they are formatted before being
                    // compared with the plain scan SSID.
                    wifiConfiguration = configs.firstOrNull { SsidFormatter.format(it.SSID) == result.SSID }
                    configured = wifiConfiguration != null
                    isConnected = result.SSID == connectedSsid
                }
            }
            .sorted()
            .toMutableList()
        listener.onScanResult(list)
    }
}
