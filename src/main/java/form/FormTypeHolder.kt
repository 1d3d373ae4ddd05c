package form

import com.zoho.livechat.android.models.SalesIQChat

/** Why a conversation's chat cannot be shown. */
sealed class ChatErrorCause {
    object Unknown : ChatErrorCause()

    object NOT_FOUND : ChatErrorCause()

    /** The chat's department is not in the channel to reopen it in. */
    object DEPARTMENT_UNAVAILABLE : ChatErrorCause()

    data class Api(val code: Int, val message: String?) : ChatErrorCause()
}

/** What the chat window shows for a conversation: its chat, or the error in its place. */
sealed class FormTypeHolder {
    data class Chat(val chat: SalesIQChat) : FormTypeHolder()

    data class Error(val cause: ChatErrorCause) : FormTypeHolder()

    companion object {
        fun fromChat(chat: SalesIQChat): FormTypeHolder = Chat(chat)

        fun fromError(cause: ChatErrorCause): FormTypeHolder = Error(cause)
    }
}
