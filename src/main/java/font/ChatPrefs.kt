package font

import android.content.res.Resources
import android.graphics.Typeface
import kotlin.math.roundToInt

/** The chat window's typefaces and sizes. */
object ChatPrefs {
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

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
