package ui.insets

import android.graphics.drawable.GradientDrawable
import android.view.View
import font.ChatPrefs

object ViewUtils {

    @JvmStatic
    fun setRoundedBackground(view: View, radius: Int, color: Int) {
        view.background = GradientDrawable().apply {
            cornerRadius = radius.toFloat()
            setColor(color)
        }
    }

    /**
     * [radii] holds the eight corner radii as GradientDrawable takes them; null leaves the corners
     * square. A non-null [strokeColor] draws a 1 dp border.
     */
    @JvmStatic
    fun setCornerRadiiBackground(view: View, radii: FloatArray?, strokeColor: Int?, color: Int) {
        view.background = GradientDrawable().apply {
            cornerRadii = radii
            setColor(color)
            strokeColor?.let { setStroke(ChatPrefs.dpToPx(1f), it) }
        }
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
