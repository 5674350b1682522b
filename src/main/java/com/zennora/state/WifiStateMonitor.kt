/*
 * Watches for Wi-Fi being switched on and tells the listener once. Constructing the monitor
 * registers a broadcast receiver for Wi-Fi state changes. The first time the receiver sees the
 * enabled state, it calls onWifiEnabled and unregisters itself.
 */
package com.zennora.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.util.Log

import wifi.wifi.listener.WifiStateListener

class WifiStateMonitor(private var context: Context? = null, var listener: WifiStateListener? = null) {


    private var receiver: BroadcastReceiver? = null

    /**
     * Registration happens during construction, so nothing is registered when context is null.
     */
    init {
        registerReceiver()
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        context?.registerReceiver(getReceiver(), filter)
    }

    /**
     * Creates the receiver lazily and reuses it afterwards, so register and unregister act on the
     * same object.
     */
    fun getReceiver(): BroadcastReceiver? {
        if (receiver == null) {
            synchronized(WiFiStateChangeReceiver::class.java) {
                if (receiver == null) {
                    receiver = WiFiStateChangeReceiver()
                }
            }
        }
        return receiver
    }

    /**
     * 解除注册广播接受者
     */
    fun unregisterReceiver() {
        // Unregistering a receiver that is not registered throws in Android, so the exception is
        // swallowed here to make repeated calls harmless.
        if (receiver != null) {
            try {
                context?.unregisterReceiver(receiver)
            } catch (e: Exception) {
            }
        }
    }

    inner class WiFiStateChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Defaults to 0 when the extra is missing.
            val status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            Log.e("wifi change ", "status =$status")
            when (status) {
                WifiManager.WIFI_STATE_ENABLED -> {
                    listener?.onWifiEnabled()
                    // Unregisters after the first enabled event, so the listener fires at most
                    // once per registration.
                    unregisterReceiver()
                }
            }
        }
    }

}
