/*
 * Each constant's name is its key through toKey, so renaming one changes that key.
 */
package settings

enum class ContextRequestType {
    OngoingConversationContextAcknowledgementKey,
    OngoingConversationContextRequestedMessages,
    OngoingConversationContextAppStatus,
    IsOngoingConversationContextAutoReplyOn,
    IsCampaignSuggestionsSubscribed,
    CallsQueuePosition
}
