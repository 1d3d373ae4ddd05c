package app.core

/** The conversation whose chat window is open. */
object ActiveSessionState {
    @Volatile private var active = false
    @Volatile private var chatId: String? = null

    fun isActive() = active

    fun getChatId() = chatId

    fun update(active: Boolean, chatId: String?) {
        this.active = active
        this.chatId = chatId
    }
}
