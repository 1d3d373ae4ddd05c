package errors

import app.conversation.errors.OperatorsOfflineError

/** The chat server's error codes of a transfer to a department. */
enum class ErrorCode(val code: Int) {
    NO_ONLINE_USER_IN_DEPARTMENT(OperatorsOfflineError.code),
    CHAT_TRANSFER_ALREADY_IN_PROGRESS(1007)
}
