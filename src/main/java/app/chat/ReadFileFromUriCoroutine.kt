/*
 * Finds the on-disk file named after the given URI and returns it only when it has content.
 */
package app.chat

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import ui.insets.longOrZero
import util.FileHelper
import java.io.File

class ReadFileFromUriCoroutine(private val uri: Uri) {

    fun runWith(scope: CoroutineScope): File? {
        val file = FileHelper.getFileFromDisk(FileHelper.getFileNameFromUri(uri))
        val length = file?.length()
        // Only a length above zero returns the file, and every other case yields null.
        if (length.longOrZero() > 0) return file
        return null
    }
}
