package app.chat

import kotlinx.coroutines.CoroutineScope
import util.FileHelper
import java.io.InputStream
import kotlin.jvm.internal.Ref

internal class CacheFileCoroutine(
    private val out: Ref.ObjectRef<String?>,
    private val stream: InputStream,
    private val name: String,
    private val time: Long
) {
    fun runWith(scope: CoroutineScope) {
        // The path is returned through out.element, and the file name is built from name and
        // time.
        out.element = FileHelper.writeFileToCacheDirectory(
            stream, FileHelper.getFileName(name, time)
        )?.absolutePath
    }

}
