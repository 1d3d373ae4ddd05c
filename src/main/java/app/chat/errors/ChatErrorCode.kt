package app.chat.errors

/** The chat server's error codes the chat window acts on. */
enum class ChatErrorCode(val code: Int) {
    INVALID_CONVERSATION_ID(1005)
}
