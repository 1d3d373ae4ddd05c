package ui.insets

import android.content.Context
import android.graphics.Color
import com.google.android.material.color.MaterialColors

object ContextUtils {

    /** The colour the context's theme gives [attrRes]; transparent when the theme lacks it. */
    @JvmStatic
    fun getColorFromAttr(context: Context, attrRes: Int): Int {
        return MaterialColors.getColor(context, attrRes, Color.TRANSPARENT)
    }
}
