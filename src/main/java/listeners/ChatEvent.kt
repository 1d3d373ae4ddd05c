package listeners

/** What the module tells the app about a chat beside the event's name. */
class ChatEvent {
    /** Why a chat could not start, as the visitor may read it. */
    class ChatErrorCause(val message: String)
}
