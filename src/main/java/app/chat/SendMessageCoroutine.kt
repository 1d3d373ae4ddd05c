package app.chat

import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import ui.insets.BooleanUtils

/**
 * Collaborator for [ChatFragment] — reports the send result to [onResult]; on failure it shows
 * [errorMessage], on success it clears the chat draft and posts a department-change message for forms,
 * syncs the conversation, resets the input and passes the pending text on. The pending text
 * ([departmentHolder]) is passed as a [Ref] holder.
 */
internal class SendMessageCoroutine(
    private val onResult: ((Boolean) -> Unit)?,
    private val success: Boolean,
    private val chatFragment: ChatFragment,
    private val isForm: Boolean,
    private val departmentHolder: Ref.ObjectRef<String?>,
    private val errorMessage: String?,
    private val meta: Message.Meta,
) {
    fun create(): SendMessageCoroutine =
        SendMessageCoroutine(onResult, success, chatFragment, isForm, departmentHolder, errorMessage, meta)

    suspend fun runCoroutine(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        // The callback hears the result first, before any toast or draft change, and it is called
        // on failure too.
        onResult?.invoke(success)
        if (!success) {
            // On failure nothing else runs, so the chat draft and the input field stay as they
            // are.
            errorMessage?.let { MobilistenUtil.showToast(it) }
        } else {
            chatFragment.chat?.draft = ""
            // The department-change message is posted only for a form tied to the open
            // conversation whose department name is non-empty.
            if (isForm && Form.Message.matchesConversation(chatFragment.chatViewModel.currentFormMessage, chatFragment.chat?.convID) && BooleanUtils.isNotNull(chatFragment.chat?.departmentName) && !chatFragment.chat?.departmentName.isNullOrEmpty()) {
                val departmentChangeMessage = chatFragment.getDepartmentChangeMessage(chatFragment.chat, departmentHolder.element)
                if (departmentChangeMessage != null) {
                    chatFragment.chatViewModel.addMessageAsync(departmentChangeMessage, chatFragment.isAtBottom())
                }
                // This overwrites the holder, so the text passed on below is now the current
                // department name.
                departmentHolder.element = chatFragment.chat?.departmentName
            }
            // The sync runs on the IO dispatcher. The input is cleared only after it returns.
            withContext(Dispatchers.IO) { SyncConversationCoroutine(chatFragment).runCoroutine() }
            chatFragment.chatViewHolder.msgEditText.setText("")
            val text = departmentHolder.element
            // A null holder skips the hand-off. Forms fill the input field; other sends go out as
            // a new message carrying meta.
            if (text != null) {
                if (isForm) {
                    chatFragment.setInputText(text)
                } else {
                    chatFragment.sendMessage(text, meta = meta)
                }
            }
        }
    }
}
