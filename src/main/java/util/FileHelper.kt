package util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.InputStream

object FileHelper {
    /** The name a message's file is saved under: [fileName] after the number [id], so that names stay apart. */
    fun getFileName(fileName: String?, id: Long): String = "${id}_$fileName"

    // The chat window's attachments
    /** An image is sent with neither side longer than this. */
    private const val MAX_IMAGE_SIDE = 1600

    private val application get() = MobilistenInitProvider.getApplication()!!

    /** The module's own file [name] (a photo the camera took for the chat), when it is there. */
    fun getFileFromDisk(name: String?): File? = name?.let { File(application.filesDir, it) }?.takeIf { it.exists() }

    fun getFileNameFromUri(uri: Uri): String? =
        application.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment

    /** Copies [stream] into the cache as [name]; null when it cannot be written. */
    fun writeFileToCacheDirectory(stream: InputStream, name: String?): File? = runCatching {
        File(application.cacheDir, name!!).also { file -> file.outputStream().use { stream.copyTo(it) } }
    }.getOrNull()

    /** The image [file], or a smaller copy of it in the cache as [name] when a side is longer than [MAX_IMAGE_SIDE]. */
    fun checkImageDimension(file: File, name: String?): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_IMAGE_SIDE) sample *= 2
        if (sample == 1) return file
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        return File(application.cacheDir, name ?: file.name).also { copy -> copy.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }

    fun getDimensions(width: Int, height: Int): Message.Dimension? = if (width > 0 && height > 0) Message.Dimension(width, height) else null
}
