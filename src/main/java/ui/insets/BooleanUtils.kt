/*
 * Null and emptiness checks and null-to-zero conversions, made static so that Java callers can use
 * them.
 */
package ui.insets

import com.zoho.livechat.android.modules.messages.domain.entities.Message

object BooleanUtils {
    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /**
     * Any non-null message counts as not empty; its content is not looked at.
     */
    @JvmStatic
    fun isNotEmpty(message: Message?): Boolean = message != null

    /** The value, 0 for null. */
    @JvmStatic
    fun toIntOrZero(value: Int?): Int = value ?: 0

    @JvmStatic
    fun toLongOrZero(value: Long?): Long = value ?: 0L

    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    @JvmStatic
    fun isNull(value: Any?): Boolean = value == null
}
