package util

import android.app.Activity
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ViewUtils {
    @JvmStatic
    fun resolveColor(activity: Activity?, id: Int): Int =
        ContextCompat.getColor(activity ?: MobilistenInitProvider.getApplication()!!, id)
}
