/*
 * Top-level Kotlin extensions and functions for null and empty checks, and for turning null,
 * unparsable or NaN input into zero.
 */
package ui.insets

import com.zoho.livechat.android.models.SalesIQChat
import java.net.URLDecoder

fun CharSequence?.isNotEmpty(): Boolean = !isNullOrEmpty()

fun SalesIQChat?.isNotEmpty(): Boolean = this != null

/** Non-null, and for text also non-empty. */
fun Any?.valid(): Boolean = this != null && (this !is CharSequence || isNotEmpty())

fun orZeroInt(value: Int?): Int = value ?: 0

fun orZeroLong(value: Long?): Long = value ?: 0L

/**
 * Null text, or text that is not a whole number in Int range such as "12a" or "3000000000", gives
 * 0.
 */
fun parseInt(text: String?): Int = text?.toIntOrNull() ?: 0

fun parseLong(text: String?): Long = text?.toLongOrNull() ?: 0L

/** The URL-decoded text; null when it does not decode. */
fun String.toDecodedString(): String? = runCatching { URLDecoder.decode(this, "UTF-8") }.getOrNull()

fun Long?.longOrZero(): Long = this ?: 0L

fun Int?.intOrZero(): Int = this ?: 0

/**
 * NaN gives 0; other values are truncated toward zero.
 */
fun Double.toIntOrZero(): Int = if (isNaN()) 0 else toInt()

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
