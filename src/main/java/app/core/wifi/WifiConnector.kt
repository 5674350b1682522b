/*
 * Picks one of three paths by what is known about the network. Each path ends in enable, which
 * reports "connecting" when WifiManager accepted the network and "failed" otherwise; a cancelled
 * password prompt reports nothing.
 */
package app.core.wifi

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.widget.EditText
import com.zennora.state.WifiNetwork

/**
 * Connects to a scanned network: a saved or open one at once, a secured one after asking its
 * password. The callback hears "connecting" or "failed".
 */
object WifiConnector {
    fun connect(activity: Activity, wifi: WifiNetwork, callback: WifiStatusCallback) {
        val saved = wifi.wifiConfiguration
        val caps = wifi.capabilities.orEmpty()
        // A saved configuration already has a networkId, so it is enabled without adding anything.
        if (saved != null) {
            enable(activity, saved.networkId, callback)
        } else if (!Regex("WEP|PSK|EAP|SAE").containsMatchIn(caps)) {
            // Capabilities with none of WEP, PSK, EAP or SAE, such as "[ESS]", count as open: key
            // management NONE and no password.
            val config = newConfig(wifi)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            add(activity, config, callback)
        } else {
            val input = EditText(activity)
            input.hint = "请输入密码"
            AlertDialog.Builder(activity)
                .setTitle(wifi.ssid)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("连接") { _, _ ->
                    val config = newConfig(wifi)
                    // WEP keys and pre-shared keys are given in quotes, the form WifiConfiguration
                    // takes for ASCII text.
                    if (caps.contains("WEP")) {
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                        config.wepKeys[0] = "\"" + input.text + "\""
                    } else {
                        config.preSharedKey = "\"" + input.text + "\""
                    }
                    add(activity, config, callback)
                }
                .show()
        }
    }

    private fun newConfig(wifi: WifiNetwork): WifiConfiguration {
        val config = WifiConfiguration()
        // WifiConfiguration expects the SSID wrapped in double quotes.
        config.SSID = "\"" + wifi.ssid + "\""
        return config
    }

    private fun add(context: Context, config: WifiConfiguration, callback: WifiStatusCallback) {
        enable(context, wifiManager(context).addNetwork(config), callback)
    }

    private fun enable(context: Context, networkId: Int, callback: WifiStatusCallback) {
        // addNetwork returns -1 when it rejects the configuration, and the && then skips
        // enableNetwork; true also makes it the network to connect to.
        val ok = networkId != -1 && wifiManager(context).enableNetwork(networkId, true)
        callback.onConnectStatus(if (ok) "connecting" else "failed")
    }

    private fun wifiManager(context: Context) =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
}
