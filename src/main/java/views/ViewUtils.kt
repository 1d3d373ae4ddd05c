package views

import android.content.Context
import ui.insets.ContextUtils

object ViewUtils {
    /** The colour [context]'s theme gives [attr]. */
    @JvmStatic
    fun getColorAttribute(context: Context, attr: Int): Int = ContextUtils.getColorFromAttr(context, attr)
}
