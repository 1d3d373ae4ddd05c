package app.conversation

import android.app.Application
import chat.ChatRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.c
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import device.DeviceMeta
import features.ChatFeatures
import keys.toKey
import kotlinx.coroutines.flow.first
import model.ConversationInfo
import repository.ConversationRepositoryApi
import result.SalesIQResult
import result.toSalesIQResult
import settings.ContextRequestType
import util.Logger

internal class ConversationRepository private constructor(private val application: Application) :
    ConversationRepositoryApi {

    companion object {
        private val lock = Any()

        @JvmStatic
        fun getInstance(application: Application): ConversationRepository {
            synchronized(lock) {
                // The lock makes concurrent first calls share one instance. Later calls ignore
                // their application argument.
                return instance ?: ConversationRepository(application).also {
                    instance = it
                }
            }
        }
    }

    suspend fun getLatestQuestionMessage(chatId: String, departmentId: String): Message? {
        val result = messageRepository.getMessages(chatId, departmentId, Message.g_2.Question)

        // Only the first emission and its first message are used. The result is null when there is
        // none or no data.
        return result.map { flow -> flow.first().firstOrNull()?.g(application, gson) }.data
    }

    override suspend fun fetchSessionInfo(serviceId: String): SalesIQResult<ConversationInfo> {
        val name = attributeStore.getVisitorEmail()
        val serviceResponse = attributeService.sendTranscript(
            attributeStore.getScreenName()!!,
            serviceId,
            JsonArray().apply { add(name) }
        )

        if (!serviceResponse.isSuccess) {
            (serviceResponse.error ?: SalesIQResponse.Error(error = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")))).b()?.toInt()?.let {
                    code -> channelRepository.handleError(serviceId, code)
            }
        }

        return serviceResponse.c()
    }

    override fun getVisitorInputValue(fieldType: Form.Message.Meta.InputCard.a_2): SalesIQResult<String?> {
        val value = when (fieldType) {
            // Anonymous visitor names are reported as null, not as a value.
            Form.Message.Meta.InputCard.a_2.VisitorName -> attributeStore.getVisitorName().takeIf { !LiveChatUtil.isAnnonVisitorbyName(it) }
            Form.Message.Meta.InputCard.a_2.VisitorEmail -> attributeStore.getVisitorEmail()
            Form.Message.Meta.InputCard.a_2.VisitorPhone -> attributeStore.getVisitorPhone()
            else -> null
        }
        return runCatching { value }.apply { exceptionOrNull()?.let { LiveChatUtil.log(it) } }.toSalesIQResult()
    }

    override suspend fun leaveMessage(
        serviceId: String,
        messageId: String,
        departmentId: String,
        depName: String,
        question: String,
        packEvents: ConversationInfo?
    ): SalesIQResult<LeaveMessageResponse> {
        val screenName = attributeStore.getScreenName()
        val visitorID = attributeStore.getVisitorWmsId()
        // Prefer the reopen question, fall back to the regular question
        val message = messageRepository.getMessages(messageId, serviceId, Message.g_2.ReopenQuestion).data?.first()?.firstOrNull()
            ?: messageRepository.getMessages(messageId, serviceId, Message.g_2.Question).data?.first()?.firstOrNull()

        // All three values are required by the leave-message call; an empty messageId counts as
        // missing. The log is flushed before returning, and the failure lists every missing name.
        if (screenName == null || visitorID == null || message?.messageId.isNullOrEmpty()) {
            Logger.flush()
            return SalesIQResult.failure(
                Throwable("The following variable(s) must not be null for /leavemessage: ${listOf(screenName to "screenName", visitorID to "visitorWmsId", message?.messageId to "messageId").formatMissing()}")
            )
        }

        // The `!!` cannot throw here, because the guard above already returned when messageId was
        // null or empty.
        val questionMessageId = message?.messageId!!
        val visitorName = attributeStore.getVisitorName()
        val contact_email = attributeStore.getVisitorEmail()
        val contact_number = attributeStore.getVisitorPhone()
        val contactInfo = attributeStore.getContactInfo()
        val recentMessageId = attributeStore.getRecentMessageId()
        val chat_related_info = attributeStore.getChatRelatedInfo()
        val feedback_message = attributeStore.getFeedbackMessage()
        val meta = if (ChatFeatures.isConversationMetadataEnabled()) {
            // Stored metadata is used only when non-empty; otherwise a fresh object is started, so
            // the merge below always has a target.
            preferenceStore.getConversationMetadata().takeIf { !it.isEmpty() } ?: JsonObject()
        } else {
            JsonObject()
        }
        LiveChatUtil.getChatWithAnyId(messageId)?.let { chat ->
            val conversation = ChatRepository.toConversation(chat)
            // A null metadata result is treated as no extra keys rather than an error.
            for ((key, value) in conversationOperations.fetchConversationMetadata(conversation).data ?: emptyMap()) {
                // Keys from the chat's own conversation metadata are written over stored ones with
                // the same name.
                meta.addProperty(key, value)
            }
        }
        // The key's presence is checked first so that "never set" is sent as null, while a stored
        // false is still sent as false.
        val isCampaignSuggestionsSubscribed = if (attributeStore.contains("is_campaign_suggestions_subscribed").data == true) {
            attributeStore.getBoolean("is_campaign_suggestions_subscribed", false).data
        } else {
            null
        }

        // Empty metadata is sent as null rather than as an empty object.
        val apiResponse = attributeService.leaveMessage(
            screenName,
            questionMessageId,
            visitorID,
            visitorName,
            contact_email,
            contact_number,
            contactInfo,
            recentMessageId,
            chat_related_info,
            feedback_message,
            question,
            meta.takeIf { !it.isEmpty() },
            depName,
            departmentId,
            messageId,
            packEvents,
            isCampaignSuggestionsSubscribed,
            DeviceMeta.getDeviceMetaData()
        )

        // The service id is returned as the conversation id unless a successful response carries a
        // body, whose chatId then replaces it.
        var convoID = serviceId
        if (apiResponse.isSuccess) {
            apiResponse.data?.let {
                handleConversationResponse(it)
                convoID = it.chatId
            }
            Logger.flush()
        } else {
            apiResponse.error ?: SalesIQResponse.Error(error = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")))
            Logger.flush()
        }

        val result = LeaveMessageResponse(
            conversationId = convoID,
            isSuccess = apiResponse.isSuccess
        )
        // On failure, a server error becomes an error result; with no error at all, a plain
        // failure is returned instead.
        return when {
            apiResponse.isSuccess -> SalesIQResult.success(result)
            else -> apiResponse.error?.let { error -> SalesIQResult.error(SalesIQResult.Error(error.d(), error.b())) }
                ?: SalesIQResult.failure(Throwable("Leave message failed and cause is null"))
        }
    }

    override fun getBooleanPreference(preferenceKey: ContextRequestType, defVal: Boolean): SalesIQResult<Boolean> {
        return runCatching {
            // A missing preference yields defVal. Exceptions are logged and returned as a result,
            // not thrown.
            preferenceStore.getBoolean(preferenceKey.toKey()) ?: defVal
        }.apply { exceptionOrNull()?.let { LiveChatUtil.log(it) } }.toSalesIQResult()
    }

    override fun getLatestConversationTime2(chatId: String): SalesIQResult<Long> {
        return channelRepository.getLatestConversationTime(chatId)
    }

    override fun clearOngoingConversationContext(recentMessageId: String?): SalesIQResult<Unit> {
        // Context keys are cleared only when the acknowledged message id matches. A null argument
        // also matches when no acknowledgement is stored. Success is returned either way.
        if (recentMessageId == attributeStore.getString(ContextRequestType.OngoingConversationContextAcknowledgementKey.toKey()).data
        ) {
            LiveChatUtil.log("Clearing Ongoing Context Data")
            attributeStore.remove(ContextRequestType.OngoingConversationContextAcknowledgementKey.toKey())
            attributeStore.remove(ContextRequestType.OngoingConversationContextRequestedMessages.toKey())
            attributeStore.remove(ContextRequestType.OngoingConversationContextAppStatus.toKey())
            attributeStore.remove(ContextRequestType.IsOngoingConversationContextAutoReplyOn.toKey())
            attributeStore.remove(ContextRequestType.IsCampaignSuggestionsSubscribed.toKey())
        }

        return SalesIQResult.success(Unit)
    }
}
