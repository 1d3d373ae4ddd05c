/*
 * Sends a picked or recorded file as a chat message. It gets the file from a cache or by writing
 * the stream to the cache directory. For images it reads the dimensions, and for audio or video it
 * reads the duration and formats it as mm:ss. It then sends the message through the view model
 * when the chat has its ids. On every path past the file check, it clears input focus on the main
 * thread and resets the message action state.
 */
package app.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zoho.livechat.android.modules.messages.domain.entities.ExtrasType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import app.clock.ChatClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import ui.insets.valid
import util.FileHelper

class SendAttachmentCoroutine(
    private val cachedFile: File?,
    private val time: Long?,
    private val stream: InputStream?,
    private val fileName: String,
    private val size: Long,
    private val mimeType: String?,
    private val chatFragment: ChatFragment,
    private val isVoiceNote: Boolean
) {
    suspend operator fun invoke() {
        // The given time, or the current clock, serves as the message id and is also used to name
        // the cached file.
        val now = time ?: ChatClock.now()
        val file = cachedFile ?: if (stream.valid()) 
            FileHelper.writeFileToCacheDirectory(stream!!, FileHelper.getFileName(fileName, now)) 
        else null

        // When no usable file exists, it returns early, so nothing is sent and focus is not
        // cleared.
        if (!file.valid()) return

        // 50 * 1024 * 1000 is 51,200,000 bytes; images above this size get no dimensions.
        val dimension = if (size <= 50 * 1024 * 1000 && mimeType?.startsWith("image") == true) {
            val opts = BitmapFactory.Options().apply {
                // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and does
                // not build a bitmap.
                inJustDecodeBounds = true
                inInputShareable = false
                inPurgeable = true
                inPreferredConfig = Bitmap.Config.ALPHA_8
                inDither = true
            }
            BitmapFactory.decodeFile(file!!.absolutePath, opts)
            FileHelper.getDimensions(opts.outWidth, opts.outHeight)
        } else null

        var duration: Long = -1
        var isInvalid = false
        var durationTxt: String? = null

        if (mimeType?.startsWith("video") == true || mimeType?.startsWith("audio") == true) {
            if (chatFragment.context.valid()) {
                val retriever = MediaMetadataRetriever()
                // If setDataSource throws, the media is marked invalid, and the duration stays -1
                // unless extraction still returns a value.
                try {
                    retriever.setDataSource(chatFragment.requireContext(), Uri.fromFile(file!!))
                } catch (e: Throwable) {
                    isInvalid = true
                    LiveChatUtil.log(e)
                }
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: -1L
                retriever.release()
                if (duration != -1L) {
                    // For example, 125500 ms gives min 2 and sec 5, which becomes "02:05".
                    val sec = (duration / 1000) % 60
                    val min = (duration / 1000) / 60
                    val minStr = if (min < 10) "0$min" else "$min"
                    val secStr = if (sec < 10) "0$sec" else "$sec"
                    durationTxt = "$minStr:$secStr"
                }
            }
        }

        val chatObj = chatFragment.chat
        // The message is sent only when chid, visitorid and rchatid are all valid; otherwise the
        // code skips ahead to clearing focus.
        if (chatObj?.chid.valid() && chatObj?.visitorid.valid() && chatObj?.rchatid.valid()) {
            val isLarge = size >= 50 * 1024 * 1000
            // For large files, the chat is reloaded on the main thread before sending.
            if (isLarge) withContext(Dispatchers.Main) { ReloadChatCoroutine(chatFragment)() }

            chatFragment.chatViewModel.sendMessage(
                chatObj?.convID,
                chatObj?.chid!!,
                chatObj?.visitorid!!,
                null,
                when {
                    mimeType?.startsWith("image") == true -> Message.Type.Image
                    // A video whose metadata could not be read is sent as a File; audio keeps its
                    // Audio type even when invalid.
                    mimeType?.startsWith("video") == true && !isInvalid -> Message.Type.Video
                    mimeType?.startsWith("audio") == true -> Message.Type.Audio
                    else -> Message.Type.File
                },
                now.toString(),
                Message.Attachment(fileName = fileName, filePath = file?.absolutePath, MIME = mimeType, size = size, dim = dimension, type = mimeType),
                Message.Extras(file!!.absolutePath, file.name, size, duration, durationTxt, if (isVoiceNote) ExtrasType.VoiceNote else ExtrasType.Attachment),
                file = file,
                isLarge = isLarge
            )
        }

        // Focus is cleared on Main because it touches views.
        withContext(Dispatchers.Main) { ClearFocusCoroutine(chatFragment)() }
        chatFragment.chatViewModel.resetMessageActionState()
    }
}
