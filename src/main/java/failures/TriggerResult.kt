package failures

import androidx.annotation.StringRes
import app.conversation.errors.ConversationAlreadyCreatedError
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** Why starting a chat failed; [messageResId] is its text, 0 for the default one. */
sealed class TriggerResult(@StringRes val messageResId: Int) {
    object Error : TriggerResult(0)

    /** What was starting the chat. */
    enum class Source { Trigger }

    companion object {
        /** The chat server refuses a second chat for a conversation with "already created" (1004). */
        @Suppress("UNUSED_PARAMETER")
        fun from(error: SalesIQResult.Error, source: Source): TriggerResult? =
            if (error.code == ConversationAlreadyCreatedError.code) ActiveChatExists else null
    }
}

/** The conversation already has an active chat. */
object ActiveChatExists : TriggerResult(R.string.siq_active_chat_exists)
