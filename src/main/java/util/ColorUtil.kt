package util

import android.content.Context
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ColorUtil {
    /** The accent colour of [ctx]'s theme; the module's accent when there is no context or the theme has none. */
    @JvmStatic
    fun getAttrColor(ctx: Context?): Int =
        ctx?.let { ViewUtils.getAttrColor(it, R.attr.colorAccent) }?.takeIf { it != 0 }
            ?: ContextCompat.getColor(ctx ?: MobilistenInitProvider.getApplication()!!, R.color.sl_color_accent)
}
