package app.channels

enum class ChannelType {
    Chat,
    Call
}

/** The channels the visitor can start a conversation on. */
object ChatStatusManager {
    @Volatile
    var availableChannels: List<ChannelType> = emptyList()
        private set

    fun updateAvailableChannels(channels: List<ChannelType>) {
        availableChannels = channels
    }
}
