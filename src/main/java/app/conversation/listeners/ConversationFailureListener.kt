package app.conversation.listeners

import callback.VisitorDetails

/** The screen that opens a conversation: told of a failure, and of what the response asks it to show. */
interface ConversationFailureListener : VisitorDetails {
    fun onFailure(message: String, reason: String)
}
