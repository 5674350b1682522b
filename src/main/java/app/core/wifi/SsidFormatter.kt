package app.core.wifi

/** SSIDs as WifiManager gives them ("\"Home\"", "<unknown ssid>") in plain form (Home, unknown ssid). */
object SsidFormatter {
    fun format(ssid: String?): String = ssid.orEmpty().removeSurrounding("\"").removeSurrounding("<", ">")
}
