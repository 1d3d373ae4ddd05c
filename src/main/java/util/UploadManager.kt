package util

import app.messages.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.ExtrasType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import http.ApiClient
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import net.HttpRequest

/** Moves the files of messages; [progress] holds the percent done of each message whose file is moving. */
class UploadManager private constructor() {
    val progress = MutableStateFlow<Map<String, Int>>(emptyMap())

    fun isInProgress(messageId: String?): Boolean = progress.value.containsKey(messageId)

    /**
     * Downloads the file of message [messageId] (chat [chatId]) with [request] into the app's files as
     * [fileName], then records it on the stored message. [size] counts when the answer gives no length.
     */
    fun startDownload(chatId: String?, messageId: String, request: HttpRequest.Request?, fileName: String, size: Long) {
        progress.update { it + (messageId to 0) }
        thread {
            val application = MobilistenInitProvider.getApplication()!!
            val saved = try {
                val connection = request!!.open()
                val total = connection.contentLengthLong.takeIf { it > 0 } ?: size
                val file = File(application.filesDir, fileName)
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            done += count
                            progress.update { it + (messageId to (done * 100 / total.coerceAtLeast(1)).toInt()) }
                        }
                    }
                }
                Message.Extras(file.path, fileName, file.length(), -1, null, ExtrasType.Attachment)
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                null
            }
            progress.update { it - messageId }
            // The stored message is written again, with its file when it came, so that its row is drawn anew.
            val repository = MessagesRepository.getInstance(application)
            repository.getMessage(messageId)?.let { repository.saveMessage(if (saved == null) it else it.copy(extras = ApiClient.getGson().toJson(saved))) }
        }
    }

    companion object {
        private val instance = UploadManager()

        @JvmStatic
        fun getInstance(): UploadManager = instance
    }
}
