/*
 * Calls the view model's trigger API with options read from the bundle and, on failure, reports
 * the error and resets the fragment so a new chat can be started. convId must be non-null on entry
 * because of the !! in the call. A custom action is forwarded to UTSUtil after either outcome when
 * the bundle asks for it.
 */
package app.chat

import actions.ActionType
import android.os.Bundle
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import extensions.Extensions
import failures.ActiveChatExists
import failures.TriggerResult
import kotlinx.coroutines.CoroutineScope
import listeners.ChatEvent
import listeners.DefaultMessages
import store.WaitingChatStore

internal class TriggerActionCoroutine(
    private val bundle: Bundle,
    private val chatFragment: ChatFragment
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val customActionName = bundle.getString("custom_action_name", null)
        // Example: a missing action_type is read as "clicked"; a value ActionType.fromString
        // cannot parse falls back to ActionType.Clicked.
        val result = chatFragment.chatViewModel.initiateTriggerApi(
            ActionType.fromString(bundle.getString("action_type", null) ?: "clicked")
                ?: ActionType.Clicked,
            chatFragment.convId!!,
            bundle.getString("bot_id", null),
            LiveChatUtil.getLanguage(),
            customActionName,
            bundle.getBoolean("has_custom_chat_id"),
            bundle.getBoolean("should_use_trigger_cache"),
            bundle.getBoolean("ignore_delay"),
            Extensions.isTrue(bundle.getBoolean("is_widget_interaction", false)),
        )
        // On success, only the start-chat flag is cleared. Otherwise the conversation is
        // reset below.
        if (result.isSuccess) {
            bundle.remove("is_from_start_chat")
        } else {
            val error = result.error
            // A null error maps to the generic TriggerResult.Error.
            val cause = error?.let { TriggerResult.from(it, TriggerResult.Source.Trigger) }
                ?: TriggerResult.Error
            // An empty error stands in for a null one so errorResult.message can be read below
            // without a null check.
            val errorResult = error ?: SalesIQResult.Error(null, null)

            // Error text shows only for a waiting chat with an attender, and never for
            // ActiveChatExists. The error's message wins over the default string.
            WaitingChatStore.getWaitingChat(chatFragment.convId)?.let { details
                -> details.attenderId?.let {
                    if (cause != ActiveChatExists) {
                        if (Extensions.isNotNullOrEmpty(errorResult.message)) {
                            MobilistenUtil.showLongToast(errorResult.message!!)
                        } else {
                            MobilistenUtil.showToast(R.string.X2)
                        }
                    }

            } }



            // Reset the conversation state so the input can be used again
            bundle.remove("is_from_start_chat")
            chatFragment.tempChatId = "temp_chid"
            chatFragment.convId = null
            chatFragment.chatViewHolder.msgEditText.isEnabled = true
            chatFragment.chatViewHolder.inputContainer.alpha = 1f
            chatFragment.pendingJob?.cancel()
            // An empty list clears the messages the fragment shows.
            chatFragment.onMessagesLoaded(emptyList())
            LiveChatUtil.triggerChatListener(
                "CHAT_ERROR", null, ChatEvent.ChatErrorCause(
                    if (cause.messageResId > 0) {
                        chatFragment.getString(cause.messageResId)
                    } else {
                        DefaultMessages.errorMessage()
                    }
                )
            )

        }
        // Runs after both success and failure, and only with a non-empty action name.
        if (bundle.getBoolean("should_update_to_vts_socket") && Extensions.isNotNullOrEmpty(customActionName)) {
            UTSUtil.performCustomAction(customActionName)
        }
    }
}
