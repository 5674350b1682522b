package app.core.wifi

/** Told by WifiConnector how a connect attempt went. */
interface WifiStatusCallback {
    fun onConnectStatus(status: String)

    fun onSpeedUpdate() {}
}
