package extensions

import com.zoho.livechat.android.models.SalesIQChat

object Extensions {
    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    /** A chat that is stored: it has its conversation id. */
    @JvmStatic
    fun isValidChat(chat: SalesIQChat?): Boolean = !chat?.convID.isNullOrEmpty()

    @JvmStatic
    fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true
}
