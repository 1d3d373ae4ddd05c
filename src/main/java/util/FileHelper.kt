package util

object FileHelper {
    /** The name a message's file is saved under: [fileName] after the number [id], so that names stay apart. */
    fun getFileName(fileName: String?, id: Long): String = "${id}_$fileName"
}
