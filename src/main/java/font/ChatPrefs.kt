package font

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlin.math.roundToInt

/** The chat window's settings, from the module's preferences, and its typefaces and sizes. */
object ChatPrefs {
    /** Whether the window syncs its transcript when the chat socket comes back; on unless turned off. */
    @JvmStatic
    fun isRealtimeEnabled(): Boolean = MobilistenInitProvider.getApplication()
        ?.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)?.getBoolean("realtime_enabled", true) ?: true

    /** The height of the device's display in pixels. */
    @JvmStatic
    fun getDisplayHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun getTypeface(): Typeface = Typeface.DEFAULT

    @JvmStatic
    fun getMediumTypeface(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    @JvmStatic
    fun getBoldTypeface(): Typeface = Typeface.DEFAULT_BOLD

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
