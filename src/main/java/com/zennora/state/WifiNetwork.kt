/*
 * Holds one Wi-Fi network's scan, configuration and connection details in a form that can be
 * sorted for display and passed between components as a Parcelable. compareTo orders networks as
 * connected first, then configured, then the rest, with higher priority first inside each group.
 * writeToParcel and the Parcel constructor must read and write the fields in exactly the same
 * order, because the Parcel carries no field names.
 */
package com.zennora.state

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Parcel
import android.os.Parcelable

class WifiNetwork : Comparable<WifiNetwork>, Parcelable {

    var ssid: String? = null

    var ip: String? = null

    var password: String? = null

    var level: Int = 0

    var priority: Int = 0

    var state: String? = null

    var capabilities: String? = null

    var scanResult: ScanResult? = null

    var wifiConfiguration: WifiConfiguration? = null

    var frequency: Int = 0

    var linkSpeed: Int = 0

    //mac地址
    var bssid: String? = null
    //mac地址
    var macAddress: String? = null
    //额外信息
    var extra: String? = null

    //是否已经配置
    var configured: Boolean = false

    //是否是隐藏网络
    var hidden: Boolean = false

    var isConnected: Boolean = false

    constructor()

    /**
     * Rebuilds an instance by reading fields in the same order writeToParcel wrote them; any
     * change to one order must be copied to the other, or later fields get the wrong values.
     */
    constructor(parcel: Parcel) : this() {
        ssid = parcel.readString()
        ip = parcel.readString()
        password = parcel.readString()
        level = parcel.readInt()
        priority = parcel.readInt()
        state = parcel.readString()
        capabilities = parcel.readString()
        scanResult = parcel.readParcelable(ScanResult::class.java.classLoader)
        wifiConfiguration = parcel.readParcelable(WifiConfiguration::class.java.classLoader)
        frequency = parcel.readInt()
        linkSpeed = parcel.readInt()
        bssid = parcel.readString()
        macAddress = parcel.readString()
        extra = parcel.readString()
        // Booleans travel as single bytes, where any nonzero byte reads back as true.
        configured = parcel.readByte() != 0.toByte()
        hidden = parcel.readByte() != 0.toByte()
        isConnected = parcel.readByte() != 0.toByte()
    }

    /**
     * Sorts by group (connected, configured, other) and then by priority, highest first. For
     * example, a connected network with priority 1 against a configured one with priority 5 gives
     * -1, so the connected one comes first. Two configured networks with priorities 3 and 7 give 7
     * - 3 = 4, so the priority 7 network comes first.
     */
    override fun compareTo(o: WifiNetwork): Int {
        //已连接wifi需要置顶 第二优先级为已经配置好的 剩余的wifi做优先级排序
        return if (isConnected) {
            if (o.isConnected) {
                // Reversed subtraction makes a larger priority sort earlier.
                o.priority - priority
            } else {
                -1
            }
        } else if (configured) {
            if (o.isConnected) {
                1
            } else if (o.configured) {
                o.priority - priority
            } else {
                -1
            }
        } else {
            if (o.isConnected) {
                1
            } else if (o.configured) {
                1
            } else {
                o.priority - priority
            }
        }
    }

    override fun toString(): String {
        return "WifiNetwork{" + "ssid='" + ssid + '\'' + ", ip='" + ip + '\'' + ", level='" + level + '\'' + ", isConfig='" + configured + '\'' + ", pwd='" + password + '\'' + ", state='" + state + '\'' + ", capabilities='" + capabilities + '\'' + '}'
    }

    /**
     * The write order here fixes the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        dest.writeString(ip)
        dest.writeString(password)
        dest.writeInt(level)
        dest.writeInt(priority)
        dest.writeString(state)
        dest.writeString(capabilities)
        dest.writeParcelable(scanResult, flags)
        dest.writeParcelable(wifiConfiguration, flags)
        dest.writeInt(frequency)
        dest.writeInt(linkSpeed)
        dest.writeString(bssid)
        dest.writeString(macAddress)
        dest.writeString(extra)
        dest.writeByte((if (configured) 1 else 0).toByte())
        dest.writeByte((if (hidden) 1 else 0).toByte())
        dest.writeByte((if (isConnected) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WifiNetwork> = object : Parcelable.Creator<WifiNetwork> {
            override fun newArray(size: Int): Array<WifiNetwork?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): WifiNetwork {
                return WifiNetwork(parcel)
            }
        }
    }
}
