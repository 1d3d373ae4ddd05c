package app.conversation

import android.app.Application
import app.common.result.SalesIQResult
import app.config.SdkConfig
import app.conversation.contract.ConversationRepositoryContract
import app.conversation.errors.ChatQueuedError
import app.conversation.errors.ConversationAlreadyCreatedError
import app.conversation.errors.OperatorsBusyError
import app.conversation.errors.OperatorsOfflineError
import app.conversation.issues.ConversationIssue
import app.conversation.listeners.ConversationFailureListener
import app.conversation.local.ConversationsLocalDataSource
import app.conversation.mapper.ConversationMapper
import app.conversation.model.ConversationType
import app.conversation.remote.ConversationsRemoteDataSource
import app.conversation.usecases.GetConversationCustomFieldsUseCase
import app.conversation.usecases.GetConversationSecretFieldsUseCase
import app.coroutines.CoroutineRunner
import app.errors.AppError
import app.extensions.JsonExtensions
import app.extensions.StringExtensions
import app.features.FeatureToggles
import app.messages.MessagesRepository
import app.preferences.VisitorPreferences
import app.preferences.keys.PreferenceKeys
import app.preferences.model.PreferenceKey
import app.triggers.Trigger
import app.triggers.TriggerEvent
import app.utils.AppUtils
import app.utils.TimeUtils
import app.visitor.AddVisitRequestTracker
import app.wms.WmsConnectionState
import app.wms.connection.WmsConnector
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.a_2
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.u_2
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.sync.withLock

// Opens conversations for the visitor and keeps the state of their question messages.
internal class ConversationRepository private constructor(private val application: Application) :
    ConversationRepositoryContract {
    companion object {
        private val lock = Any()
        private var instance: ConversationRepository? = null

        /**
         * One instance per process. The Application from the first call is kept, and later
         * arguments are ignored.
         */
        fun getInstance(application: Application): ConversationRepository {
            synchronized(lock) {
                if (instance == null) {
                    instance = ConversationRepository(application)
                }
                return instance as ConversationRepository
            }
        }
    }

    private val visitorPreferences by lazy { VisitorPreferences(application) }
    private val localDataSource by lazy { ConversationsLocalDataSource(application) }
    private val messagesRepository by lazy { MessagesRepository(application) }
    private val remoteDataSource by lazy { ConversationsRemoteDataSource(application) }
    private val getConversationCustomFields by lazy { GetConversationCustomFieldsUseCase(application) }
    private val getConversationSecretFields by lazy { GetConversationSecretFieldsUseCase(application) }
    private val gson by lazy { Gson() }
    private val triggersRepository by lazy { TriggersRepository(application) }

    private suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        department: String?,
        conversationType: ConversationType,
        shouldSendVisitorName: Boolean,
        isFromVisitor: Boolean,
        visitorName: String?,
        visitorMail: String?,
        conversationId: String?,
        initialMessage: Message?,
        failureListener: ConversationFailureListener?,
        onConversationOpening: (() -> Unit)?
    ): SalesIQResult<*> {
        // Starts are serialized on one shared mutex, so the add-visit check and setting the
        // tracker id below cannot interleave between two starts. The early returns leave the
        // block, and withLock releases the mutex on the way out.
        val mutex = CoroutineRunner.Locks.conversationMutex
        return mutex.withLock {
            // A conversation can only be opened over a live WMS connection
            if (!WmsConnectionState.isConnected() && !WmsConnector.connect()) {
                reportIssue(ConversationIssue.WmsConnectionFailed())
                LiveChatUtil.log("WmsConnection, onConversationStart, Wms connection failed")
                // The question is marked failed so it does not stay pending after the early
                // return.
                messagesRepository.updateStatus(acknowledgementKey, Message.g_2.Question, Message.f_2.Failure)
                failureListener?.onFailure(application.getString(u_2.g), "Wms connection failed")
                val error = AppError.Conversation.WMS_CONNECTION_FAILED
                return SalesIQResult.error(SalesIQResult.Error(error.message, error.code))
            }

            val screenName = visitorPreferences.getScreenName()
            val visitorWmsId = visitorPreferences.getVisitorWmsId()
            val appId = visitorPreferences.getAppId()
            val questionMessage = initialMessage ?: getQuestionMessage(acknowledgementKey)

            val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
            LiveChatUtil.log(
                "DuplicateChatsTest ${AddVisitRequestTracker.getOnGoingAddVisitRequestId()} ${chat?.visitorid}"
            )

            // Refuse to open while another add-visit request runs, the chat already has a visitor
            // or a mandatory value is missing
            if (AddVisitRequestTracker.getOnGoingAddVisitRequestId() != null || chat?.visitorid != null ||
                screenName == null || visitorWmsId == null || appId == null ||
                (questionMessage?.content == null && question == null)
            ) {
                // The add-visit text is used only when both an ongoing request and a visitor id
                // exist. Otherwise the reason lists the null values among the named ones.
                val reason = if (AddVisitRequestTracker.getOnGoingAddVisitRequestId() != null && chat?.visitorid != null) {
                    "onGoingAddVisitRequestId: " + AddVisitRequestTracker.getOnGoingAddVisitRequestId() + " " + chat.visitorid
                } else {
                    "The following variable(s) must not be null for open conversation Id $acknowledgementKey: " +
                        joinNullVariableNames(
                            listOf(
                                screenName to "screenName",
                                visitorWmsId to "visitorWmsId",
                                questionMessage to "question",
                                appId to "appId",
                                questionMessage?.content to "questionMessage",
                                questionMessage?.id to "questionId"
                            )
                        )
                }
                // The tracker id is cleared on every refusal path, including when the refusal came
                // from an ongoing request.
                AddVisitRequestTracker.clearOnGoingAddVisitRequestId()
                // When the chat already has a visitor id, the question's status is left as it is.
                // Any other refusal marks the question failed.
                if (chat?.visitorid != null) {
                    reportIssue(ConversationIssue.AlreadyStarted(reason))
                } else {
                    messagesRepository.updateStatus(acknowledgementKey, Message.g_2.Question, Message.f_2.Failure)
                    reportIssue(ConversationIssue.StartBlocked(reason))
                }
                failureListener?.onFailure("Call failed", "Call failed")
                // An existing conversation returns an error with ConversationAlreadyCreatedError's
                // code. Other refusals return a failure carrying the reason text.
                return if (chat?.visitorid != null) {
                    SalesIQResult.error(
                        SalesIQResult.Error("Conversation already created", ConversationAlreadyCreatedError.code)
                    )
                } else {
                    SalesIQResult.failure(Throwable(reason))
                }
            }

            // Set before the network call, so a start that arrives meanwhile is refused by the
            // check above. It is cleared again after the response, on both success and failure.
            AddVisitRequestTracker.setOnGoingAddVisitRequestId(acknowledgementKey)
            CoroutineRunner.runOnMain { onConversationOpening?.invoke() }

            val dataSource = remoteDataSource
            // The question falls back from the message content to the question argument, then to
            // an empty string. The id falls back to the current time as a string.
            val questionText = questionMessage?.content ?: question ?: ""
            val messageId = questionMessage?.id ?: TimeUtils.getCurrentTime().toString()
            // Logging defaults to on when the preference is unset or not a Boolean.
            val isLoggerEnabled = visitorPreferences.getBoolean(
                PreferenceKeys.getKey(PreferenceKey.IsLoggerEnabled),
                true
            ).data as Boolean? ?: true
            val deviceToken = visitorPreferences.getDeviceToken()
            val appVersion = visitorPreferences.getAppVersion()
            val osVersion = visitorPreferences.getOsVersion()
            val deviceModel = visitorPreferences.getDeviceModel()
            val languageCode = visitorPreferences.getLanguageCode()
            val timeZone = visitorPreferences.getTimeZone()
            // A non-empty visitorMail is used only for Chat. Every other case takes the stored
            // visitor email.
            val email = if (conversationType == ConversationType.Chat && !visitorMail.isNullOrEmpty()) {
                visitorMail
            } else {
                localDataSource.getVisitorEmail()
            }
            // The name is sent only for Chat when shouldSendVisitorName is set, and null
            // otherwise.
            val name = if (conversationType == ConversationType.Chat && shouldSendVisitorName) visitorName else null
            val currentPageTitle = visitorPreferences.getCurrentPageTitle()
            val currentPageUrl = visitorPreferences.getCurrentPageUrl()
            // The page URL is sent only when the chat has no trigger name. Otherwise the trigger
            // name is sent as chatTriggerName.
            val pageUrl = if (chat?.triggerData?.c().isNullOrEmpty()) currentPageUrl else null

            // This is always a fresh or stored JsonObject, so custom fields can be added to it. An
            // empty result is sent as null.
            val customInfo = if (FeatureToggles.isCustomInfoEnabled()) {
                localDataSource.getCustomInfo().takeIf { !it.isEmpty() } ?: JsonObject()
            } else {
                JsonObject()
            }
            if (chat != null) {
                val conversation = ConversationMapper.toSalesIQConversation(chat)
                val customFields = getConversationCustomFields.execute(conversation).data as Map<*, *>?
                    ?: emptyMap<Any, Any>()
                for ((key, value) in customFields) {
                    // Keys and values are cast to String and throw on any other type. addProperty
                    // replaces a custom info entry of the same name.
                    customInfo.addProperty(key as String, value as String)
                }
            }
            val customInfoToSend = customInfo.takeIf { !it.isEmpty() }

            val sessionInfo = localDataSource.getSessionInfo()
            val respondedMessage = questionMessage?.respondedMessage?.let { gson.toJsonTree(it) }
            // Chat uses the chat department. Every other conversation type uses the call
            // department.
            val departmentId = if (conversationType == ConversationType.Chat) {
                localDataSource.getChatDepartmentId()
            } else {
                localDataSource.getCallDepartmentId()
            }
            val isCampaignSuggestionsSubscribed =
                visitorPreferences.getBoolean("is_campaign_suggestions_subscribed", false).data as Boolean?
            val chatTriggerName = chat?.triggerData?.c()

            // The trigger is sent as it is, or rebuilt from the stored trigger message
            val encodedTrigger = chat?.triggerData?.e()
            val trigger: JsonElement? = if (encodedTrigger != null) {
                JsonParser.parseString(encodedTrigger)
            } else {
                val triggerMessage = chat?.triggerData?.d()
                if (chat != null && triggerMessage != null) {
                    val triggerObject = JsonExtensions.asJsonObjectOrNull(JsonParser.parseString(triggerMessage))
                    if (triggerObject != null) {
                        // msg_list is renamed to msglist only when msglist is absent and msg_list
                        // is a JSON array. Otherwise both keys stay as they are.
                        if (!triggerObject.has("msglist")) {
                            val messageList = triggerObject.get("msg_list")
                            if (messageList != null) {
                                val messages = JsonExtensions.asJsonArrayOrNull(messageList)
                                if (messages != null) {
                                    triggerObject.add("msglist", messages)
                                    triggerObject.remove("msg_list")
                                }
                            }
                        }
                        val attender = triggerObject.get("attender")
                        if (attender != null) {
                            // Each attender field is copied to the top level and replaces a key of
                            // the same name.
                            JsonExtensions.asJsonObjectOrNull(attender)?.entrySet()?.forEach { entry ->
                                triggerObject.add(entry.key, entry.value)
                            }
                        }
                        chat.triggerData?.b()?.let { time ->
                            triggerObject.addProperty("time", time.toLong())
                        }
                        if (triggerObject.has("isBot")) {
                            // botid is added only when attender reads as a non-empty string. mode,
                            // module and lsid are set for every bot trigger.
                            val botId = JsonExtensions.asStringOrNull(triggerObject.get("attender"))
                                .takeIf { StringExtensions.isNotNullOrEmpty(it) }
                            if (botId != null) {
                                triggerObject.addProperty("botid", botId)
                            }
                            triggerObject.addProperty("mode", "BOT_MESSAGE")
                            triggerObject.addProperty("module", "BOT_MESSAGE")
                            triggerObject.addProperty("lsid", visitorPreferences.getLsid())
                        } else {
                            // value becomes both message and triggername, and only when message is
                            // missing and value is a string.
                            if (!triggerObject.has("message") && triggerObject.has("value")) {
                                val value = triggerObject.get("value")
                                if (value != null) {
                                    val text = JsonExtensions.asStringOrNull(value)
                                    if (text != null) {
                                        triggerObject.addProperty("message", text)
                                        triggerObject.addProperty("triggername", text)
                                        triggerObject.remove("value")
                                    }
                                }
                            }
                            val senderName = triggerObject.get("sender_name")
                            if (senderName != null) {
                                val text = JsonExtensions.asStringOrNull(senderName)
                                if (text != null) {
                                    triggerObject.addProperty("sendername", text)
                                    triggerObject.remove("sender_name")
                                }
                            }
                        }
                    }
                    // When the stored trigger message is not a JSON object, this is null and no
                    // trigger is sent.
                    triggerObject
                } else {
                    null
                }
            }

            // Secret fields of the conversation, falling back to the stored conversation attributes
            val secretFields: JsonObject? = if (chat == null) {
                null
            } else {
                val conversation = ConversationMapper.toSalesIQConversation(chat)
                // An empty map is treated as absent. The fallback is the attributes stored under
                // the chat's convID, then the general conversation attributes.
                val fields = (getConversationSecretFields.execute(conversation).data as Map<*, *>?)
                    ?.takeIf { it.isNotEmpty() }
                if (fields != null) {
                    JsonExtensions.asJsonObjectOrNull(JsonParser.parseString(gson.toJson(fields)))
                } else {
                    val convId = chat.convID
                    val attributes = if (convId != null) {
                        localDataSource.getConversationAttributesMap()[convId]
                            ?: localDataSource.getConversationAttributes()
                    } else {
                        localDataSource.getConversationAttributes()
                    }
                    attributes?.customSecretFields?.takeIf { it.isNotEmpty() }?.let {
                        JsonExtensions.asJsonObjectOrNull(JsonParser.parseString(gson.toJson(it)))
                    }
                }
            }

            val response = dataSource.openConversation(
                screenName,
                appId,
                visitorWmsId,
                questionText,
                acknowledgementKey,
                messageId,
                department,
                conversationType,
                isLoggerEnabled,
                shouldSendVisitorName,
                isFromVisitor,
                deviceToken,
                appVersion,
                osVersion,
                deviceModel,
                languageCode,
                timeZone,
                email,
                name,
                currentPageTitle,
                pageUrl,
                conversationId,
                customInfoToSend,
                respondedMessage,
                departmentId,
                sessionInfo,
                isCampaignSuggestionsSubscribed,
                chatTriggerName,
                trigger,
                secretFields,
                SdkConfig.isPushNotificationEnabled(),
                AppUtils.getDeviceName()
            )

            if (response.isSuccess) {
                val data = response.data as ConversationResponse?
                if (chat?.triggerData?.a() != null) {
                    val savedTrigger = triggersRepository.c(chat.triggerData?.a()!!).data as Trigger?
                    val savedTriggerName = savedTrigger?.name
                    // k is called only when the stored trigger's name equals the chat's trigger
                    // name. It is never called for the AccessedAnyPageOnApp or LandedOnApp events.
                    if (savedTriggerName != null && chat.triggerData?.c() == savedTriggerName &&
                        chat.triggerData?.a() != null &&
                        chat.triggerData?.a() != TriggerEvent.AccessedAnyPageOnApp &&
                        chat.triggerData?.a() != TriggerEvent.LandedOnApp
                    ) {
                        triggersRepository.k(chat.triggerData?.a()!!)
                    }
                }

                var issue: ConversationIssue? = null
                val result = runCatching {
                    // The issue is chosen before processing, so it is reported even if processing
                    // throws. The response is still processed when data or its id is null.
                    issue = if (data == null) {
                        ConversationIssue.MissingResponse(
                            "The response of open conversation is null screen name: " + screenName +
                                " acknowledgement key: " + acknowledgementKey
                        )
                    } else if (data.id == null) {
                        ConversationIssue.MissingChatId(
                            "The chat Id from response of open conversation is null screen name: " + screenName +
                                " acknowledgement key: " + acknowledgementKey
                        )
                    } else {
                        null
                    }
                    processOpenConversationResponse(
                        data,
                        acknowledgementKey,
                        shouldSendVisitorName,
                        initialMessage,
                        failureListener
                    )
                }
                // A throw from processing is logged and reported, not rethrown, so the tracker id
                // is still cleared below.
                result.exceptionOrNull()?.let { throwable ->
                    LiveChatUtil.log(throwable)
                    reportIssue(ConversationIssue.Failure(throwable.message, throwable.stackTraceToString()))
                }
                issue?.let { reportIssue(it) }
            } else {
                // A missing error is replaced by one with code -1, so the error code read below is
                // never taken from a null error.
                val error = response.error ?: SalesIQResponse.Error(
                    errorResponse = SalesIQResponse.Error.ErrorResponse(
                        SalesIQResponse.Error.ErrorResponse.Error_2(-1, "Error is null")
                    )
                )
                // Only Audio starts notify the listener here, with error.d() as both arguments, or
                // an empty string when it is null.
                if (conversationType == ConversationType.Audio && failureListener != null) {
                    failureListener.onFailure(error.d() ?: "", error.d() ?: "")
                }
                // Some failures still leave the question delivered
                val code = error.b()
                // Queued, busy and offline replies mark the question Sent rather than failed.
                // Every other error code marks it Failure.
                val status = if (code == ChatQueuedError.code || code == OperatorsBusyError.code ||
                    code == OperatorsOfflineError.code
                ) {
                    Message.f_2.Sent
                } else {
                    Message.f_2.Failure
                }
                messagesRepository.updateStatus(acknowledgementKey, Message.g_2.Question, status)
            }

            val conversationData = response.data as ConversationResponse?
            val result = a_2.c(response.copy(conversationData?.chatId))
            AddVisitRequestTracker.clearOnGoingAddVisitRequestId()
            result
        }
    }
}
