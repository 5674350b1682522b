package app.common.util

import java.util.UUID

object DeviceUtils {
    /** A random id made on first use and kept in the preferences. */
    @JvmStatic
    fun getUniqueDeviceId(): String {
        var id = PetAdapter.getString("device_id")
        if (id.isNullOrEmpty()) {
            id = UUID.randomUUID().toString()
            PetAdapter.put("device_id", id)
        }
        return id
    }
}
