package sync

class SyncMessagesTranscriptUseCase {
    /** What asked for a transcript sync. */
    enum class Trigger { Reconnection }
}
