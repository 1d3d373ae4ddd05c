package ui.insets

import java.util.Locale

object SizeFormatter {
    /** [bytes] as people read a file size: "512 B", "1.5 KB", "2.0 MB". */
    @JvmStatic
    fun format(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
    }
}
