package wifi.wifi.listener

/** What WifiStateMonitor calls when Wi-Fi has been switched on. */
fun interface WifiStateListener {
    fun onWifiEnabled()
}
