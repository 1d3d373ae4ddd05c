/*
 * Provides small null and JSON helpers. The JSON helpers return null instead of throwing when an
 * element has another shape.
 */
package app.extensions

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Any failure while parsing, such as malformed JSON, becomes null.
 */
fun <T> fromJsonSafely(gson: Gson, json: String?, clazz: Class<T>): T? =
    runCatching { gson.fromJson(json, clazz) }.getOrNull()

fun Int.isGreaterThan(other: Int): Boolean = this > other

fun Any?.isNotNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null

fun Long?.orZero(): Long = this ?: 0L

object JsonExtensions {
    fun asJsonObjectOrNull(element: JsonElement?): JsonObject? = element?.takeIf { it.isJsonObject }?.asJsonObject

    fun asJsonArrayOrNull(element: JsonElement?): JsonArray? = element?.takeIf { it.isJsonArray }?.asJsonArray

    /**
     * Numeric and boolean primitives give null, not their text.
     */
    fun asStringOrNull(element: JsonElement?): String? =
        element?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
}
