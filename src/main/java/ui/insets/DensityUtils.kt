package ui.insets

import android.content.res.Resources
import kotlin.math.roundToInt

object DensityUtils {

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }
}
