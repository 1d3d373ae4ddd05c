/*
 * Prepares a picked attachment file. It reports the outcome through the shared fileRef and sizeRef
 * holders rather than a return value. Images go through a dimension check under a generated name.
 * Other files over 51200000 bytes are copied with copyUriToFile when the video_compression_enabled
 * resource is true. Otherwise they are renamed in place.
 */
package app.chat

import android.net.Uri
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import ui.insets.FileUtils
import util.FileHelper

class VideoCompressionTask(
    private val fileName: String,
    private val time: Long,
    private val imageFile: File?,
    private val fileRef: Ref.ObjectRef<File?>,
    private val sizeRef: Ref.LongRef,
    private val outputFile: File?,
    private val chatFragment: ChatFragment,
    private val sourceUri: Uri?
) {

    suspend fun runOn(scope: CoroutineScope) {
        // Every branch writes the result under this generated name built from fileName and time.
        val resultName = FileHelper.getFileName(fileName, time)
        if (imageFile != null) {
            // The checked image may be a different file, so size is read from the result; a null
            // result gives size 0.
            fileRef.element = FileHelper.checkImageDimension(imageFile, resultName)
            sizeRef.element = fileRef.element?.length() ?: 0L
        } else {
            // Size is taken from outputFile so the threshold check can run; a null outputFile
            // gives 0 and skips compression.
            sizeRef.element = outputFile?.length() ?: 0L
            val attachmentContext = chatFragment.context
            // A fragment with no context yields null resources, which also skips the compression
            // branch.
            val attachmentResources = attachmentContext?.resources
            // Videos above the size limit are compressed when the resource flag allows it
            if (sizeRef.element > 51200000L &&
                attachmentResources != null &&
                attachmentResources.getBoolean(R.bool.video_compression_enabled)
            ) {
                MobilistenUtil.showToast("Video compression is in progress, Please wait ...")
                val context = chatFragment.requireContext()
                // Both sourceUri and outputFile must be set on this path; the copy is written
                // beside outputFile under resultName.
                val result = chatFragment.copyUriToFile(
                    context,
                    sourceUri!!,
                    File(outputFile!!.parent, resultName)
                )
                // A failed copy leaves fileRef null and size 0, replacing any earlier value.
                fileRef.element = result.getOrNull()
                sizeRef.element = fileRef.element?.length() ?: 0L
            } else {
                // If the rename fails, fileRef keeps its previous value.
                if (outputFile != null && FileUtils.renameTo(outputFile, resultName)) {
                    fileRef.element = File(outputFile.parent, resultName)
                }
            }
        }
    }
}
