package prefs

import android.content.Context
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The visitor's settings the pre-chat form sends with a conversation. */
object ChatPrefs {
    private val preferences get() = MobilistenInitProvider.getApplication()!!.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    /** The visitor's stored name. */
    @JvmStatic
    fun getStoredValue(): String? = VisitorStore.getInstance(MobilistenInitProvider.getApplication()!!).getVisitorName()

    /** Where the app says its conversations come from. */
    @JvmStatic
    fun getChatSourceType(): String? = preferences.getString("chat_source_type", null)
}
