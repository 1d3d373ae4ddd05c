package font

import android.content.Context
import android.content.res.Resources
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The chat window's settings, from the module's preferences. */
object ChatPrefs {
    /** Whether the window syncs its transcript when the chat socket comes back; on unless turned off. */
    @JvmStatic
    fun isRealtimeEnabled(): Boolean = MobilistenInitProvider.getApplication()
        ?.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)?.getBoolean("realtime_enabled", true) ?: true

    /** The height of the device's display in pixels. */
    @JvmStatic
    fun getDisplayHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
