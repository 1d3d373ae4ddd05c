package util

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import ui.insets.ContextUtils

object ViewUtils {
    @JvmStatic
    fun resolveColor(activity: Activity?, id: Int): Int =
        ContextCompat.getColor(activity ?: MobilistenInitProvider.getApplication()!!, id)

    /** The primary colour of [ctx]'s theme; the accent colour when it has none. */
    @JvmStatic
    fun getThemeColor(ctx: Context?): Int =
        ctx?.let { ContextUtils.getColorFromAttr(it, R.attr.colorPrimary) }?.takeIf { it != 0 } ?: ColorUtil.getAttrColor(ctx)
}
