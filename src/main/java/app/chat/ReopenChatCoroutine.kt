/*
 * Chooses how to reopen a chat, based on the departments of its channel. If the chat's own
 * department is present and usable, the message is sent at once. If the channel has exactly one
 * department, the chat is moved to that department, synced and then sent. Otherwise a pre-chat
 * form opens in reopen mode. The form reports back through a fragment result listener, which
 * restores the input bar.
 */
package app.chat

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import app.chat.forms.PreChatFormFragment
import form.ChatErrorCause
import form.FormTypeHolder
import repository.ChatRepository
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil

class ReopenChatCoroutine(
    private val departments: List<Channel.Department>,
    private val checkOnline: Boolean,
    private val chat: SalesIQChat,
    private val chatFragment: ChatFragment,
    private val message: Message?
) {
    suspend operator fun invoke() {
        val department = departments.find { it.id == chat.deptid }
        // The department counts as usable unless checkOnline is true and isOnline is exactly
        // false. A null isOnline therefore still reopens the chat; for example, checkOnline true
        // with isOnline null takes this branch.
        if (department != null && !(checkOnline && department.isOnline == false)) {
            LiveChatUtil.log("Department is available in the channel, reopening chat")
            chatFragment.sendMessageAsync(message, chat)
        } else {
            // singleOrNull is null for zero or for two or more departments, so this branch runs
            // only when the list holds one entry, and firstOrNull yields that same entry.
            val singleDept = departments.singleOrNull()
            if (singleDept != null) {
                LiveChatUtil.log("Only one department is available in the channel, reopening chat in that department")
                val dept = departments.firstOrNull()
                if (dept != null) {
                    chat.deptid = dept.id
                    chat.departmentName = dept.name
                }
                // The department change is synced and assigned to the fragment before sending, so
                // the send uses the new department.
                ChatSyncManager.syncConversation(chat)
                chatFragment.chat = chat
                chatFragment.sendMessageAsync(message, chat)
            } else {
                // With no usable department, the chat is loaded with a form type taken from
                // DEPARTMENT_UNAVAILABLE before the form is shown.
                ChatRepository.loadChat(chat.convID, FormTypeHolder.fromError(ChatErrorCause.DEPARTMENT_UNAVAILABLE))
                LiveChatUtil.log("Department is not available in the channel to reopen chat, opening pre chat form in reopen mode")
                val dialog = PreChatFormFragment()
                // The listener is registered before the transaction commits and is tied to
                // chatFragment's lifecycle; the request key and result bundle are not read.
                chatFragment.parentFragmentManager.setFragmentResultListener("chat_fragment_result_listener", chatFragment) { requestKey, result ->
                    handleReopenFormResult(chatFragment, chat, requestKey, result)
                }
                // The form gets the channel id, the conversation id as acknowledgement key, the
                // pending message text if there is one, and the reopen flag.
                val bundle = Bundle().apply {
                    putString("chid", chat.chid)
                    putString("acknowledgement_key", chat.convID)
                    message?.let { putString("question", it.content) }
                    putBoolean("is_reopen_chat_form", true)
                }
                dialog.arguments = bundle
                // The form is added over fragment_container and placed on the back stack, so
                // pressing back removes it.
                chatFragment.parentFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, dialog, PreChatFormFragment::class.java.name)
                    .addToBackStack(PreChatFormFragment::class.java.name)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
            }
        }
    }

    private fun handleReopenFormResult(chatFragment: ChatFragment, chat: SalesIQChat, requestKey: String, result: Bundle) {
        chatFragment.setReopening(true)
        chatFragment.chatViewHolder.inputContainer.visibility = View.VISIBLE
            
            // forwardShowFinish runs only when the status is neither 3 nor 4.
            if (chat.status != 4 && chat.status != 3) {
                chatFragment.forwardShowFinish()
            }
    }
}
