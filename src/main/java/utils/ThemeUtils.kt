package utils

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {

    /** "DARK" when the context runs in night mode, else "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context): String? {
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (nightMode == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"
    }
}
