package session

import android.content.Context
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider

object SessionUtil {
    /** The token of the visitor's chat session, stored when the chat socket connected. */
    @JvmStatic
    fun getToken(): String? = MobilistenInitProvider.getApplication()
        ?.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)?.getString("session_token", null)
}
