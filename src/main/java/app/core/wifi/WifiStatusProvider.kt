package app.core.wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.core.base.App

/** The Wi-Fi switch and the SSID of the current connection, as WifiManager reports them. */
object WifiStatusProvider {
    class Status(val isWifiEnabled: Boolean, val currentSsid: String?)

    fun getStatus(): Status {
        val wifiManager = App.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        return Status(wifiManager.isWifiEnabled, wifiManager.connectionInfo?.ssid)
    }
}
