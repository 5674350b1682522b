/*
 * Tests two parts of the state package under Robolectric: how WifiNetwork sorts and whether it
 * survives a Parcel round trip, and how WifiStateMonitor reacts to Wi-Fi state broadcasts. The
 * monitor test sends each broadcast on the shared ctx and idles after it, then counts the
 * callback's runs and checks the registered receivers.
 */
package com.zennora.state

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Parcel
import app.wifi.ctx
import app.wifi.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiStateTest {
    /**
     * Sets only the fields the tests read; everything else keeps WifiNetwork's own initial values.
     */
    private fun net(ssid: String, priority: Int, configured: Boolean = false, connected: Boolean = false) =
        WifiNetwork().also { it.ssid = ssid; it.priority = priority; it.configured = configured; it.isConnected = connected }

    @Test
    fun sortsConnectedThenSavedThenBySignalAndSurvivesAParcel() {
        val sorted = listOf(net("open", 90), net("saved", 10, configured = true), net("other", 50),
            net("on", 5, configured = true, connected = true), net("saved2", 40, configured = true)).sorted()
        // The connected network comes first, then the configured ones by falling priority (40
        // before 10), then the rest (90 before 50), so being configured outranks a higher priority
        // such as open's 90.
        assertEquals(listOf("on", "saved2", "saved", "open", "other"), sorted.map { it.ssid })

        val parcel = Parcel.obtain()
        net("Home", 70, configured = true, connected = true).also { it.capabilities = "[WPA2]"; it.hidden = true }.writeToParcel(parcel, 0)
        // Rewinding to position 0 lets CREATOR read from the start of what writeToParcel wrote.
        parcel.setDataPosition(0)
        val back = WifiNetwork.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("Home", 70, true, true, "[WPA2]", true),
            listOf(back.ssid, back.priority, back.configured, back.isConnected, back.capabilities, back.hidden))
    }

    @Test
    fun wifiEnabledBroadcastCallsOnceThenUnregisters() {
        var calls = 0
        WifiStateMonitor(ctx) { calls++ }
        fun send(state: Int) = ctx.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)).also { idle() }
        send(WifiManager.WIFI_STATE_DISABLED)
        assertEquals(0, calls)
        send(WifiManager.WIFI_STATE_ENABLED)
        // A second enabled broadcast must not call again; the receiver is expected to be gone
        // after the first one.
        send(WifiManager.WIFI_STATE_ENABLED)
        assertEquals(1, calls)
        assertTrue(shadowOf(ctx).registeredReceivers.none { it.broadcastReceiver is WifiStateMonitor.WiFiStateChangeReceiver })
    }
}
