/*
 * Reports the device's OS name, version, manufacturer and model as strings.
 */
package device

import android.os.Build

object DeviceMeta {
    fun getDeviceMetaData(): Map<String, String> =
        mapOf("os" to "Android", "os_version" to Build.VERSION.RELEASE, "manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL)
}
