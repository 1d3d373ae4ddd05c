package app.options

import app.conversation.listeners.ConversationFailureListener

/** What the caller of a conversation start passes to hear of its outcome. */
typealias ConversationOptions = ConversationFailureListener
