/*
 * Handles the end of a chat timer. A SaveDraftRequest with the edit text is sent only when a timer
 * end time is set. The timer is then ended in the view model, the chat reloaded on the IO
 * dispatcher, and the refreshed timer values forwarded.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.SaveDraftRequest
import ui.insets.BooleanUtils

class TimerEndCollector(private val chatFragment: ChatFragment, private val chat: SalesIQChat?) {

    suspend fun runOn(scope: CoroutineScope) {
        if (BooleanUtils.toIntOrZero(chatFragment.chat?.timerEndTime) > 0) {
            SaveDraftRequest(
                chatFragment.chat?.visitorid,
                chatFragment.chatViewHolder.msgEditText.text?.toString(),
                LiveChatUtil.getSID(),
                chatFragment.chat?.chid
            ).execute()
        }
        // chat must be non-null here, or this throws.
        chatFragment.chatViewModel.endChatTimer(chat!!.chid)
        // The fetched chat replaces the fragment's chat and may be null, in which case the
        // forwarded timer values fall back to zero.
        chatFragment.chat =
            withContext(Dispatchers.IO) { ChatFetcher(chat).runOn(this) }
        chatFragment.forwardRefreshMessage(
            BooleanUtils.toLongOrZero(chatFragment.chat?.timerStartTime),
            BooleanUtils.toIntOrZero(chatFragment.chat?.timerEndTime)
        )
    }
}
