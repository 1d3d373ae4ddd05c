package app.utils

import android.os.Build

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** A number, or a string holding one, as an Int; anything else gives [default]. */
fun Any?.toIntOrDefault(default: Int): Int = when (this) {
    is Number -> toInt()
    is String -> toIntOrNull() ?: default
    else -> default
}

fun Any?.toIntOrZero(): Int = toIntOrDefault(0)

fun String?.toLongOrZero(): Long = this?.toLongOrNull() ?: 0L

object AppUtils {
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
