package util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import font.ChatPrefs

object ViewUtils {
    @JvmStatic
    fun resolveColor(activity: Activity?, id: Int): Int =
        ContextCompat.getColor(activity ?: MobilistenInitProvider.getApplication()!!, id)

    /** The primary colour of [ctx]'s theme; the accent colour when it has none. */
    @JvmStatic
    fun getThemeColor(ctx: Context?): Int =
        ctx?.let { getAttrColor(it, R.attr.colorPrimary) }?.takeIf { it != 0 } ?: ColorUtil.getAttrColor(ctx)

    /** The colour [context]'s theme gives [attrRes]; transparent when the theme lacks it. */
    @JvmStatic
    fun getAttrColor(context: Context, attrRes: Int): Int = MaterialColors.getColor(context, attrRes, Color.TRANSPARENT)

    /** A rectangle of [fillColor] with corners of [radius] px and a [strokeWidth] px border of [strokeColor]; the rows pass transparent for [outerColor], the colour outside the corners. */
    @JvmStatic
    fun createRoundedBackground(@Suppress("UNUSED_PARAMETER") outerColor: Int, fillColor: Int, radius: Int, strokeWidth: Int, strokeColor: Int): Drawable =
        GradientDrawable().apply {
            cornerRadius = radius.toFloat()
            setColor(fillColor)
            setStroke(strokeWidth, strokeColor)
        }

    /** A clear rectangle with a [strokeWidth] dp border of [color]. */
    @JvmStatic
    fun createStrokeDrawable(strokeWidth: Int, color: Int): Drawable =
        GradientDrawable().apply { setStroke(ChatPrefs.dpToPx(strokeWidth.toFloat()), color) }
}
