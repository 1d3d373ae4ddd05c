package app.conversation.errors

/** Error codes the chat server gives when a conversation cannot be opened as asked. */
object ChatQueuedError {
    const val code = 1001
}

object OperatorsBusyError {
    const val code = 1002
}

object OperatorsOfflineError {
    const val code = 1003
}

object ConversationAlreadyCreatedError {
    const val code = 1004
}
