package model

/** The kind of conversation a message or transcript belongs to. */
enum class ConversationInfo {
    Chat,
    Call
}
