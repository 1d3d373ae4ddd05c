package ui.insets

import java.io.File

object FileUtils {
    /** Renames [file] to [newName] in its folder. */
    @JvmStatic
    fun renameTo(file: File, newName: String): Boolean = file.renameTo(File(file.parentFile, newName))
}
