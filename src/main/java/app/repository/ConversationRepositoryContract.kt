/*
 * Declares the conversation operations that the module's use cases and view models call. Every
 * member reports through SalesIQResult except saveDraft and updateUser, which return nothing. The
 * suspend members must be called from a coroutine, and the others are plain calls.
 */
package app.repository

import app.keys.PreferenceKey
import app.model.ConversationType
import app.options.ConversationOptions
import app.usecase.GetFlowMessageUseCase
import app.userinfo.UserInfo
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import model.ConversationInfo
import settings.ContextRequestType

/** The conversation store's calls, as the module's use cases and view models make them. */
interface ConversationRepositoryContract {
    /**
     * Sends content in chat chatId. failureListener is the ConversationOptions told of a failed
     * start, and listener is an optional callback that takes no arguments.
     */
    suspend fun sendMessage(
        chatId: String,
        content: String,
        department: String?,
        conversationType: ConversationType?,
        shouldSendVisitorName: Boolean,
        isFromVisitor: Boolean,
        conversationId: String?,
        visitorMail: String?,
        visitorName: String?,
        initialMessage: Message?,
        failureListener: ConversationOptions?,
        listener: (() -> Unit)?
    ): SalesIQResult<Unit>

    suspend fun updateChatExtras(
        chatId: String,
        csatRating: Int?,
        csatSubmitTime: Long?,
        pollSubmitTime: Long?,
        extras: SalesIQChat.Extras?
    ): SalesIQResult<Unit>

    suspend fun submitForm(content: String, properties: Map<String, Any>, visitorDetails: Map<String, Any>): SalesIQResult<Unit>
    fun savePreference(preferenceKey: PreferenceKey, active: Boolean): SalesIQResult<Unit>
    fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit>
    /**
     * type picks which placeholder to return, and GetFlowMessageUseCase.MessageType lists only
     * WaitingMessage.
     */
    fun getChatPlaceholder(chatId: String, type: GetFlowMessageUseCase.MessageType): SalesIQResult<String>
    suspend fun saveDraft(chatId: String, text: String)
    suspend fun refreshConversations(chatIds: List<Any?>): SalesIQResult<Boolean>
    suspend fun saveFormDraft(chatId: String): SalesIQResult<Unit>
    suspend fun joinConversation(chatId: String, sid: String): SalesIQResult<Unit>
    suspend fun fetchSessionInfo(serviceId: String): SalesIQResult<ConversationInfo>
    fun getVisitorInputValue(fieldType: Form.Message.Meta.InputCard.Type): SalesIQResult<String?>

    /**
     * Unlike the data source's leaveMessage, this call takes only the service, message,
     * department, question and conversation info, and no visitor details.
     */
    suspend fun leaveMessage(
        serviceId: String,
        messageId: String,
        departmentId: String,
        depName: String,
        question: String,
        conversationInfo: ConversationInfo?
    ): SalesIQResult<LeaveMessageResponse>

    fun getBooleanPreference(preferenceKey: ContextRequestType, defVal: Boolean): SalesIQResult<Boolean>
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long>
    fun clearOngoingConversationContext(recentMessageId: String?): SalesIQResult<Unit>
    suspend fun updateUser(userInfo: UserInfo)
}
