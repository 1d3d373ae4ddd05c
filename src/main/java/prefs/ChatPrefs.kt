package prefs

import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The visitor's settings the pre-chat form sends with a conversation. */
object ChatPrefs {
    private val visitor get() = VisitorStore.getInstance(MobilistenInitProvider.getApplication()!!)

    /** The visitor's stored name. */
    @JvmStatic
    fun getVisitorName(): String? = visitor.getVisitorName()

    /** Where the app says its conversations come from. */
    @JvmStatic
    fun getChatSourceType(): String? = visitor.getString("chat_source_type").data
}
