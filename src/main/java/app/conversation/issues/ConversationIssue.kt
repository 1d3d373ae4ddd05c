package app.conversation.issues

/** What went wrong while a conversation was opened or joined; reported to the module's log. */
sealed class ConversationIssue(val message: String?) {
    class WmsConnectionFailed : ConversationIssue("Wms connection failed")
    class AlreadyStarted(reason: String) : ConversationIssue(reason)
    class StartBlocked(reason: String) : ConversationIssue(reason)
    class MissingResponse(message: String) : ConversationIssue(message)
    class MissingChatId(message: String) : ConversationIssue(message)
    class InvalidArguments(message: String) : ConversationIssue(message)
    class Failure(message: String?, val stackTrace: String) : ConversationIssue(message)
}
