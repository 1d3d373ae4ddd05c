/*
 * Opens, joins and updates visitor conversations, and mirrors their state into the local
 * conversations table, the question messages and the chat listeners. A send request goes through
 * startConversation, which holds the shared conversation mutex while it checks the Wms connection
 * and the required visitor values, builds the open request from visitor preferences, custom and
 * secret fields and trigger data, and on success passes the response through
 * handleConversationResponse into updateConversation, which rewrites the stored chat row.
 * saveConversation and updateChatExtras take the same mutex, so their writes never interleave with
 * an open in progress. The add-visit request id is recorded before the remote call and cleared
 * once its result is built. Other members delete or refresh stored chats, leave messages, join
 * conversations, submit forms and read or write visitor preferences.
 */
package app.conversation

import android.app.Application
import android.content.ContentValues
import app.attributes.ConversationAttributesStore
import app.calls.CallUtil
import app.channels.ChannelType
import app.channels.ChatStatusManager
import app.chat.ui.ChatUi
import app.clock.ChatClock
import app.config.SdkConfig
import app.conversation.errors.ChatQueuedError
import app.conversation.errors.ConversationAlreadyCreatedError
import app.conversation.errors.OperatorsBusyError
import app.conversation.errors.OperatorsOfflineError
import app.conversation.issues.ConversationIssue
import app.conversation.listeners.ConversationFailureListener
import app.conversation.mapper.ConversationMapper
import app.conversation.remote.ConversationsRemoteDataSource
import app.conversation.usecases.GetConversationCustomFieldsUseCase
import app.conversation.usecases.GetConversationSecretFieldsUseCase
import app.core.ActiveSessionState
import app.coroutines.CoroutineRunner
import app.database.ConversationsDatabase
import app.errors.AppError
import app.extensions.JsonExtensions
import app.extensions.fromJsonSafely
import app.extensions.isGreaterThan
import app.extensions.isNotNull
import app.extensions.isNull
import app.extensions.orZero
import app.features.FeatureToggles
import app.keynames.toPreferenceName
import app.keys.PreferenceKey
import app.messages.MessagesRepository
import app.model.ConversationType
import app.options.ConversationOptions
import app.placeholders.PlaceholderFormatter
import app.preferences.PreferenceStore
import app.repository.ConversationRepositoryContract
import app.scope.AppScope
import app.storage.ChatStorage
import app.triggers.TriggerEvent
import app.usecase.GetFlowMessageUseCase
import app.userinfo.UserInfo
import app.users.UsersRemoteDataSource
import app.utils.AppUtils
import app.utils.isNotNullOrEmpty
import app.utils.toIntOrDefault
import app.utils.toIntOrZero
import app.utils.toLongOrZero
import app.visitor.AddVisitRequestTracker
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import app.wms.connection.WmsConnector
import calls.CallParams
import callback.VisitorDetails
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.asSalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.provider.ChatContract
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import device.DeviceMeta
import java.text.DecimalFormat
import keys.toKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import model.ConversationInfo
import session.SessionUtil
import settings.ContextRequestType
import util.Logger

// Opens conversations for the visitor and keeps the state of their question messages.
class ConversationRepository private constructor(
    // Application instance provided for context and application-level access.
    private val application: Application
) : ConversationRepositoryContract {

    /**
     * One repository per process. The Application passed on the first call is kept, and the
     * argument of any later call is ignored.
     */
    companion object {
        private var instance: ConversationRepository? = null
        private val lock = Any()

        /**
         * Both the lookup and the creation run inside synchronized(lock), so concurrent first
         * calls still build only one repository.
         */
        fun getInstance(application: Application): ConversationRepository {
            return synchronized(lock) {
                instance ?: ConversationRepository(application).also { instance = it }
            }
        }
    }

    private val usersRemoteDataSource: UsersRemoteDataSource by lazy { UsersRemoteDataSource() }
    /**
     * preferencesDataSource, visitorPreferences and attributeStore are all getters over the same
     * lazily created VisitorStore, so every read and write through them reaches one shared
     * instance.
     */
    private val preferencesDataSource get() = chatStore
    private val messagesRepository: MessagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val chatStorage: ChatStorage by lazy { ChatStorage(application) }
    private val triggersRepository: TriggersRepository by lazy { TriggersRepository.getInstance(application) }

    /**
     * This getter asks the singleton on every access instead of caching it in a field.
     */
    private val conversationAttributesStore: ConversationAttributesStore
        get() = ConversationAttributesStore.getInstance()

    private val visitorPreferences get() = chatStore
    private val localDataSource by lazy { ConversationsLocalDataSource(application) }
    private val remoteDataSource by lazy { ConversationsRemoteDataSource(application) }
    private val getConversationCustomFields by lazy { GetConversationCustomFieldsUseCase(application) }
    private val getConversationSecretFields by lazy { GetConversationSecretFieldsUseCase(application) }
    private val gson by lazy { Gson() }
    private val preferenceStore by lazy { PreferenceStore() }
    private val conversationsDatabase by lazy { ConversationsDatabase.getInstance(application) }
    /**
     * This is an alias of localDataSource. Both names refer to the same lazily created instance.
     */
    private val conversationLocalDataSource get() = localDataSource
    private val chatStore by lazy { VisitorStore.getInstance(application) }
    private val ioScope by lazy { CoroutineScope(Dispatchers.IO) }
    /**
     * This is an alias of messagesRepository, so MessagesRepository.getInstance runs once, on
     * first use of either name.
     */
    private val messageRepository get() = messagesRepository
    private val attributeStore get() = chatStore

    /**
     * Deletes conversation rows through the content resolver and returns the number of rows
     * deleted. It deletes by chatId, by visitorId, or by both (a match on either id). With neither
     * id it does a bulk delete of every row whose STATUS is not 1, 5, 6 or 7. Each CHAT_TYPE in
     * chatTypes is excluded from the delete. When manageSync is true, it also removes the
     * ChatStorage entries of the deleted chats.
     */
    private suspend fun deleteChats(
        chatId: String? = null,
        visitorId: String? = null,
        manageSync: Boolean = true,
        chatTypes: Array<Int> = emptyArray()
    ): Int {
        val chats = ArrayList<Pair<String?, String?>>()
        // Chats for a bulk delete are collected before the delete runs, because their rows are
        // gone afterwards. The query uses the same status filter as the bulk WHERE clause, so the
        // collected chats match the deleted rows.
        if (manageSync && chatId.isNull() && visitorId.isNull()) {
            //add info from table
            loadChats(
                "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS != '1' AND STATUS != '5' AND STATUS != '6' AND STATUS != '7')",
                chats
            )
        }
        // The WHERE clause places the chat-type filter before the id or status filter. For
        // example, chatTypes [2, 4] with chatId "c1" gives "(CHAT_TYPE != ? AND CHAT_TYPE != ?)
        // AND (CHATID =?)" with the arguments ["2", "4", "c1"].
        val delete = application.contentResolver.delete(
            ChatContract.Conversations.contentUri,
            (if (chatTypes.isEmpty()) "" else "(${chatTypes.joinToString(" AND ") { "CHAT_TYPE != ?" }}) AND ") +
                    if (chatId.isNotNull() && visitorId.isNotNull()) {
                        "(CHATID =? OR VISITORID =? )"
                    } else if (chatId.isNotNull()) "(CHATID =?)"
                    else if (visitorId.isNotNull()) "(VISITORID =?)"
                    else "(STATUS != ? AND STATUS != ? AND STATUS != ? AND STATUS != ?)",
            if (chatId.isNull() || visitorId.isNull()) {
                // Arguments follow the order of the placeholders, with chat types first and then
                // chatId and visitorId. For example, chatTypes [2, 4] with no ids gives ["2",
                // "4", "1", "5", "6", "7"], the last four for the STATUS clause of a bulk delete.
                (chatTypes.map(Int::toString) + listOfNotNull(chatId, visitorId).ifEmpty { listOf("1", "5", "6", "7") }).toTypedArray()
            } else if (chatId != null && visitorId != null && chatTypes.isNotEmpty()) {
                (chatTypes.map(Int::toString) + chatId + visitorId).toTypedArray()
            } else if (chatId != null && visitorId != null) {
                // Both ids without chat types fill the two placeholders of "(CHATID =? OR
                // VISITORID =? )" in that order.
                arrayOf(chatId, visitorId)
            } else if (chatId != null) {
                arrayOf(chatId)
            } else null
        )
        // Without sync management only the table rows are removed, and every ChatStorage entry is
        // left in place.
        if (!manageSync) {
            return delete
        }
        // A targeted delete clears the storage of that one chat. A visitorId-only delete clears no
        // storage, because chatStorage.delete is only called with a chat id.
        if (chatId.isNotNull() || visitorId.isNotNull()) {
            if (chatId != null) chatStorage.delete(chatId, visitorId)
            return delete
        }
        // In the bulk case, each collected chat with a non-null CHATID has its storage removed.
        // Rows whose CHATID was null are skipped.
        for (chat in chats) {
            val currentChatId = chat.first
            if (currentChatId != null) {
                chatStorage.delete(currentChatId, chat.second)
            }
        }
        return delete
    }

    /**
     * Runs the raw query and appends the CHATID and VISITORID of each row to chats, a list the
     * caller owns and may already have filled. The query must select both columns, or
     * getColumnIndexOrThrow throws. On an empty result the count is 0, so no row is read. The
     * cursor is closed after the loop.
     */
    private fun loadChats(query: String, chats: ArrayList<Pair<String?, String?>>) {
        ChatSyncManager.executeRawQuery(query).apply {
            moveToFirst()
            if (count.isGreaterThan(0)) {
                do {
                    chats.add(
                        Pair(
                            getString(getColumnIndexOrThrow("CHATID")),
                            getString(getColumnIndexOrThrow("VISITORID"))
                        )
                    )
                } while (moveToNext())
            }
            close()
        }
    }

    private fun describeChats(chats: List<Pair<String?, String?>>): String {
        return buildString {
            append(chats.filter { it.first.isNull() || it.first.toString().isEmpty() }.joinToString(", ") { it.first.toString() })
            append('.')
        }
    }

    /**
     * Stores a conversation returned by leaveMessage while holding the conversation mutex. It
     * clears the ongoing context when the key matches, then resolves the local chat. It adds a
     * missed-chat info message when a chat id is present, passes the response ids to the messages
     * repository, sets the chat row to STATUS 3 and marks the question as sent.
     */
    private suspend fun saveConversation(response: ConversationResponse) {
        AppScope.Locks.conversationMutex.withLock {
            // The context is cleared only when this acknowledgement key equals the stored key, as
            // clearOngoingConversationContext checks.
            clearOngoingConversationContext(response.acknowledgementKey)
            // For a call response, a new chat object is built from the response and synced at
            // once. Any other response type reuses the chat already stored under the
            // acknowledgement key.
            val chat = if (response.type == ConversationResponse.Type.Call) {
                SalesIQChat(
                    response.acknowledgementKey,
                    response.chatId,
                    response.id,
                    response.lastModifiedTime.orZero(),
                    1,
                    SalesIQChat.Type.Call
                ).apply {
                    setDeptid(response.department?.id)
                    setDepartmentName(response.department?.name)
                    setMedia(fromJsonSafely(gson, gson.toJson(response.mediaData), SalesIQChat.Media::class.java))
                    setChatLastInitiatedTime(response.startTime?.toLongOrNull())
                    setQuestion(response.question)
                    setLastmsgtime(response.lastModifiedTime.orZero())
                    // Extras are filled only when the attributes store holds an entry for this
                    // acknowledgement key. Otherwise setExtras receives null.
                    setExtras(
                        conversationAttributesStore.attributes[response.acknowledgementKey]?.let { attributes ->
                            SalesIQChat.Extras(
                                SalesIQChat.Extras.Attributes(
                                    attributes.name,
                                    attributes.additionalInfo,
                                    attributes.encodedDisplayPicture,
                                    attributes.customSecretFields
                                )
                            )
                        }
                    )
                }.also { ChatSyncManager.syncConversation(it) }
            } else {
                LiveChatUtil.getChatFromConvID(response.acknowledgementKey)
            }
            // Nothing to update when no local chat exists for the conversation
            if (chat == null) {
                return@withLock
            }
            // The info message is stamped 700 ms after the current clock. For example, a clock of
            // 1_000_000 gives 1_000_700, which is used as the message time and as both values of
            // its Time.
            val time = ChatClock.now() + 700
            val chatId = response.chatId
            // The info message is only built when the response carries a chat id, because the
            // entity takes that id as a non-null value.
            if (chatId != null) {
                // Info message marking the conversation as missed
                messagesRepository.syncMessage(
                    MessageEntity(
                        response.acknowledgementKey,
                        response.id,
                        chatId,
                        null,
                        null,
                        Message.Type.InfoMessage.stringValue,
                        Message.Status.Sent.ordinal,
                        time.toString(),
                        "",
                        gson.toJson(MessageResponse.Message(null, null, null, null, null, "MISSED_CHAT")),
                        null, null, null, null, null, null, null,
                        false,
                        null, null, null, null, null, null,
                        false,
                        null,
                        MessageEntity.Time(time, time, -1L)
                    ),
                    true
                )
            }
            messagesRepository.updateConversationIds(
                null,
                response.acknowledgementKey,
                response.id,
                response.chatId,
                response.wmsChatId
            )
            // LMTIME falls back to the current clock when the response has no last modified time.
            // MISSED_TIME, LAST_INITIATED_TIME and END_TIME are put only when present, so a
            // missing value leaves the stored column unchanged.
            val values = ContentValues().apply {
                put("CHATID", response.chatId)
                put("RCHATID", response.wmsChatId)
                put("LMTIME", response.lastModifiedTime ?: ChatClock.now())
                response.missedTime?.let { put("MISSED_TIME", it) }
                response.startTime?.let { put("LAST_INITIATED_TIME", it) }
                put("STATUS", 3)
                put("VISITORID", response.id)
                put("CHATID", response.chatId)
                put("VISITID", response.referenceId)
                response.endTime?.let { put("END_TIME", it) }
            }
            // The row is matched by the conversation id of the stored chat, whose chid is still null
            // when the conversation was never opened.
            application.contentResolver?.update(ChatContract.Conversations.contentUri, values, "CONVID=?", arrayOf(chat.convID))
            // The question is looked up by the response's id and not by the acknowledgement key,
            // so this update depends on the ids that were written just above.
            messagesRepository.updateMessageStatus(response.id, Message.Type.Question, Message.Status.Sent)
        }
    }

    /**
     * The remote update runs only when a user id is stored. Without one the call returns and
     * reports nothing.
     */
    override suspend fun updateUser(userInfo: UserInfo) {
        if (preferencesDataSource.takeIf { it.userId.isNotNull() } != null) {
            usersRemoteDataSource.update(preferencesDataSource.userId!!, userInfo)
        }
    }

    // The private handler that reacts to a conversation response: it clears the
    // acknowledgement context, updates the stored conversation attributes, and starts or joins a
    // call or queue flow, then hands over to the general conversation handler. The listed members
    // are declared elsewhere in this class and are used here:
    //   private fun getPreferenceStore(): PreferenceStore
    //   private fun getChatStore(): VisitorStore
    //   override fun clearOngoingConversationContext(acknowledgementKey: String)
    //   override suspend fun joinConversation(chatId: String, id: String)
    //   private suspend fun handleConversation(response: ConversationResponse, chatId: String, message: Message?, isQueue: Boolean)
    private suspend fun handleConversationResponse(
        conversationResponse: ConversationResponse?,
        chatId: String,
        isQueue: Boolean,
        message: Message?,
        callListener: VisitorDetails?
    ) {
        // A null response returns before updateConversation, so the stored chat row stays as it
        // is.
        if (conversationResponse == null) {
            return
        }
        // This clearing happens before any call or queue handling. The attribute entry under
        // chatId is then replaced by a copy whose acknowledgementKey is null, and the entry is
        // left alone when none exists.
        clearOngoingConversationContext(conversationResponse.acknowledgementKey)
        val conversationAttributes = getPreferenceStore().getConversationAttributes()[chatId]
        conversationAttributes?.let {
            getPreferenceStore().getConversationAttributes()[chatId] = it.copy(acknowledgementKey = null)
        }
        // Only call responses take this branch. Chat responses go straight to handleConversation.
        if (conversationResponse.type == ConversationResponse.Type.Call) {
            // A call counts as direct only when it has no queue type and its media operation is
            // not Queue. Any queued call goes to the queue branch instead.
            if (conversationResponse.queueType == null && conversationResponse.mediaData?.operation != MediaResponse.Operation.Queue) {
                val mediaData = conversationResponse.mediaData
                if (mediaData != null) {
                    // The conversation is joined only when the response has a chat id. The join
                    // result is not checked before the call card is started.
                    conversationResponse.chatId?.let {
                        joinConversation(it, conversationResponse.id)
                    }
                    // The call parameters take appName from the stored channel's call
                    // configuration, or an empty string when that is missing. The credential
                    // fields come from the media data and may each be null.
                    callListener?.let {
                        // Start the call with the credentials received for this media session
                        val callParams = CallParams(
                            getChatStore().getChannel()?.callConfigurations?.appName ?: "",
                            MobilistenUtil.getAppKey(),
                            application.packageName,
                            mediaData.rtcpCredential?.clientOtp,
                            mediaData.rtcpCredential?.conferenceKey,
                            mediaData.rtcpCredential?.userId,
                            mediaData.conversationId,
                            mediaData.mediaId,
                            "",
                            mediaData.recordingType,
                            sessionToken = SessionUtil.getToken()!!
                        )
                        it.handleMiniCallCardForChatWithNumber(callParams)
                    }
                } else {
                    // A direct call that arrives without media data only shows a message to the
                    // listener. Nothing is joined or started.
                    callListener?.showMessage(application.getString(R.string.g))
                }
            } else {
                // The UI is told that the call is queued, with the response id and the media id,
                // whether or not a listener is present.
                ChatUi.onCallQueued(
                    conversationResponse.id,
                    conversationResponse.mediaData?.mediaId
                )
                // The position is clamped to at least 1 and padded to two digits. For example, 0
                // becomes "01", 7 becomes "07" and 123 stays "123".
                callListener?.let { listener ->
                    val queuePosition = DecimalFormat("00").format(
                        conversationResponse.currentPosition.coerceAtLeast(
                            1
                        )
                    )
                    // The timer is shown only when the stored flag reads exactly true. A missing
                    // value or a failed read counts as false.
                    val showTimer = getChatStore().getBoolean(ContextRequestType.CallsQueuePosition.toKey(), false).data == true
                    listener.showQueuePosition(
                        R.string.F3,
                        queuePosition,
                        showTimer
                    )
                }
            }
        }
        // Every non-null response reaches handleConversation, for calls and chats alike, after the
        // call handling above has run.
        handleConversation(conversationResponse, chatId, message, isQueue)
    }

    /**
     * Opens a conversation for the acknowledgement key and returns the response wrapped as a
     * result whose data is the new chat id. The whole body runs under the conversation mutex.
     * Every early return reports an issue, updates the question status where it applies, notifies
     * failureListener and returns an error or failure result.
     */
    private suspend fun startConversation(
        acknowledgementKey: String,
        question: String?,
        department: String?,
        conversationType: ConversationType?,
        shouldSendVisitorName: Boolean,
        isFromVisitor: Boolean,
        visitorName: String?,
        visitorMail: String?,
        conversationId: String?,
        initialMessage: Message?,
        failureListener: ConversationFailureListener?,
        onConversationOpening: (() -> Unit)?
    ): SalesIQResult<*> {
        // The mutex is held across the network call, so saveConversation and updateChatExtras wait
        // until the open has finished.
        val mutex = AppScope.Locks.conversationMutex
        return mutex.withLock {
            // A conversation can only be opened over a live WMS connection
            if (!WmsConnectionState.isConnected() && !WmsConnector.connect()) {
                reportIssue(ConversationIssue.WmsConnectionFailed())
                LiveChatUtil.log("WmsConnection, onConversationStart, Wms connection failed")
                messagesRepository.updateMessageStatus(acknowledgementKey, Message.Type.Question, Message.Status.Failure)
                failureListener?.onFailure(application.getString(R.string.g), "Wms connection failed")
                val error = AppError.Conversation.WMS_CONNECTION_FAILED
                return SalesIQResult.error(SalesIQResult.Error(error.message, error.code))
            }

            val screenName = visitorPreferences.getScreenName()
            val visitorWmsId = visitorPreferences.getVisitorWmsId()
            val appId = visitorPreferences.getAppId()
            // An explicit initial message takes precedence. Otherwise getQuestionMessage reads the
            // stored question, using the acknowledgement key as both the chat id and the
            // department id.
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
                // The ongoing-request reason is used only when a request is ongoing and the chat
                // also has a visitor id. Otherwise the reason lists the null values. For example,
                // a null screenName and appId give "...: screenName, appId".
                val reason = if (AddVisitRequestTracker.getOnGoingAddVisitRequestId() != null && chat?.visitorid != null) {
                    "onGoingAddVisitRequestId: " + AddVisitRequestTracker.getOnGoingAddVisitRequestId() + " " + chat.visitorid
                } else {
                    "The following variable(s) must not be null for open conversation Id $acknowledgementKey: " +
                        formatMissing(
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
                AddVisitRequestTracker.clearOnGoingAddVisitRequestId()
                // A chat that already has a visitor id is reported as already started, and its
                // question status is left alone. Any other block marks the question as failed.
                if (chat?.visitorid != null) {
                    reportIssue(ConversationIssue.AlreadyStarted(reason))
                } else {
                    messagesRepository.updateMessageStatus(acknowledgementKey, Message.Type.Question, Message.Status.Failure)
                    reportIssue(ConversationIssue.StartBlocked(reason))
                }
                failureListener?.onFailure("Call failed", "Call failed")
                // An existing visitor id yields an error result with the
                // ConversationAlreadyCreatedError code. Every other block yields a failure that
                // carries the reason text.
                return if (chat?.visitorid != null) {
                    SalesIQResult.error(
                        SalesIQResult.Error("Conversation already created", ConversationAlreadyCreatedError.code)
                    )
                } else {
                    SalesIQResult.failure(Throwable(reason))
                }
            }

            // The tracker is set only after every check has passed, and it is cleared once the
            // result is built.
            AddVisitRequestTracker.setOnGoingAddVisitRequestId(acknowledgementKey)
            CoroutineRunner.runOnMain { onConversationOpening?.invoke() }

            // The guard above requires a stored content or a question argument, so the
            // empty-string fallback is never reached.
            val questionText = questionMessage?.content ?: question ?: ""
            // Without a stored question, the message id is the current clock value as a string,
            // for example "1700000000000".
            val messageId = questionMessage?.id ?: ChatClock.now().toString()
            // Logging defaults to on when the preference is unset.
            val isLoggerEnabled = visitorPreferences.getBoolean(
                PreferenceKey.IsLoggerEnabled.toPreferenceName(),
                true
            ).data ?: true
            val deviceToken = visitorPreferences.getDeviceToken()
            val appVersion = visitorPreferences.getAppVersion()
            val osVersion = visitorPreferences.getOsVersion()
            val deviceModel = visitorPreferences.getDeviceModel()
            val languageCode = visitorPreferences.getLanguageCode()
            val timeZone = visitorPreferences.getTimeZone()
            // The given mail is used only for Chat opens, and only when it is non-empty. Audio,
            // other types and a null conversationType always use the stored visitor email.
            val email = if (conversationType == ConversationType.Chat && !visitorMail.isNullOrEmpty()) {
                visitorMail
            } else {
                localDataSource.getVisitorEmail()
            }
            // The visitor name is sent only for Chat opens that ask for it. Otherwise it is sent
            // as null.
            val name = if (conversationType == ConversationType.Chat && shouldSendVisitorName) visitorName else null
            val currentPageTitle = visitorPreferences.getCurrentPageTitle()
            val currentPageUrl = visitorPreferences.getCurrentPageUrl()
            // The page URL is sent only when the chat has no trigger name, which includes the case
            // of no stored chat at all.
            val pageUrl = if (chat?.triggerData?.name.isNullOrEmpty()) currentPageUrl else null

            // Custom info starts from the stored conversation metadata when the feature is on.
            // When the feature is off or the metadata is empty, it starts from an empty object.
            val customInfo = if (FeatureToggles.isCustomInfoEnabled()) {
                preferenceStore.getConversationMetadata().takeIf { !it.isEmpty() } ?: JsonObject()
            } else {
                JsonObject()
            }
            if (chat != null) {
                val conversation = ConversationMapper.toSalesIQConversation(chat)
                val customFields = getConversationCustomFields.execute(conversation).data
                    ?: emptyMap()
                for ((key, value) in customFields) {
                    // addProperty replaces a custom info entry of the same name.
                    customInfo.addProperty(key, value)
                }
            }
            // An empty custom info object is sent as null, not as {}.
            val customInfoToSend = customInfo.takeIf { !it.isEmpty() }

            val sessionInfo = localDataSource.getSessionInfo()
            val respondedMessage = questionMessage?.respondedMessage?.let { gson.toJsonTree(it) }
            // Only Chat opens use the chat department id. Every other type, and a null type, uses
            // the call department id.
            val departmentId = if (conversationType == ConversationType.Chat) {
                localDataSource.getChatDepartmentId()
            } else {
                localDataSource.getCallDepartmentId()
            }
            // A failed preference read leaves this value null, so it is then sent as null.
            val isCampaignSuggestionsSubscribed =
                visitorPreferences.getBoolean("is_campaign_suggestions_subscribed", false).data
            val chatTriggerName = chat?.triggerData?.name

            // The trigger is sent as it is, or rebuilt from the stored trigger message
            val encodedTrigger = chat?.triggerData?.encoded
            // A stored encoded trigger is parsed and sent unchanged. Only when it is missing is a
            // trigger rebuilt from the stored trigger message.
            val trigger: JsonElement? = if (encodedTrigger != null) {
                JsonParser.parseString(encodedTrigger)
            } else {
                val triggerMessage = chat?.triggerData?.message
                if (chat != null && triggerMessage != null) {
                    // Only a message that parses to a JSON object is rewritten. Any other JSON
                    // leaves triggerObject null, so the trigger is sent as null.
                    val triggerObject = JsonExtensions.asJsonObjectOrNull(JsonParser.parseString(triggerMessage))
                    if (triggerObject != null) {
                        // msg_list is renamed to msglist only when msglist is absent and msg_list
                        // is an array. For example, {"msg_list":[1]} becomes {"msglist":[1]}.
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
                            // Each entry of an attender object is copied to the top level and
                            // replaces any key of the same name. For example, an attender of
                            // {"name":"A"} adds "name":"A" to the trigger.
                            JsonExtensions.asJsonObjectOrNull(attender)?.entrySet()?.forEach { entry ->
                                triggerObject.add(entry.key, entry.value)
                            }
                        }
                        // The trigger time is written as a long number and replaces any existing
                        // "time" key.
                        chat.triggerData?.time?.let { time ->
                            triggerObject.addProperty("time", time.toLong())
                        }
                        // For bot triggers, a non-empty attender string becomes botid, and mode
                        // and module are both set to BOT_MESSAGE along with the visitor's lsid. An
                        // attender object gives no string, so botid is left unset.
                        if (triggerObject.has("isBot")) {
                            val botId = JsonExtensions.asStringOrNull(triggerObject.get("attender"))
                                .takeIf { it.isNotNullOrEmpty() }
                            if (botId != null) {
                                triggerObject.addProperty("botid", botId)
                            }
                            triggerObject.addProperty("mode", "BOT_MESSAGE")
                            triggerObject.addProperty("module", "BOT_MESSAGE")
                            triggerObject.addProperty("lsid", visitorPreferences.getLsid())
                        } else {
                            // A string "value" becomes both "message" and "triggername" and is
                            // then removed, but only when "message" is absent.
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
                            // A string sender_name is renamed to sendername. A value that is not a
                            // string is left in place.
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
                val fields = getConversationSecretFields.execute(conversation).data
                    ?.takeIf { it.isNotEmpty() }
                if (fields != null) {
                    // The fields are converted to a JsonObject by serializing them to JSON text
                    // and parsing it back.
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

            // Every argument is positional, so the order here must match the parameter list of
            // openConversation exactly.
            val response = remoteDataSource.openConversation(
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

            // A saved trigger is removed only on success. A failed open keeps it, so it stays
            // available for another attempt.
            if (response.isSuccess) {
                val data = response.data as ConversationResponse?
                if (chat?.triggerData?.event != null) {
                    val savedTrigger = triggersRepository.getTrigger(chat.triggerData?.event!!).data
                    val savedTriggerName = savedTrigger?.name
                    // removeTrigger is called only when the stored trigger's name equals the chat's trigger
                    // name. It is never called for the AccessedAnyPageOnApp or LandedOnApp events.
                    if (savedTriggerName != null && chat.triggerData?.name == savedTriggerName &&
                        chat.triggerData?.event != null &&
                        chat.triggerData?.event != TriggerEvent.AccessedAnyPageOnApp &&
                        chat.triggerData?.event != TriggerEvent.LandedOnApp
                    ) {
                        triggersRepository.removeTrigger(chat.triggerData?.event!!)
                    }
                }

                // The issue is chosen inside runCatching but reported after it. A null response or
                // a null id is therefore logged even when the handling below throws.
                var issue: ConversationIssue? = null
                // Any exception from response handling is caught and logged as a failure issue, so
                // the tracker is still cleared and the result is still returned.
                val result = runCatching {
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
                    handleConversationResponse(
                        data,
                        acknowledgementKey,
                        shouldSendVisitorName,
                        initialMessage,
                        failureListener
                    )
                }
                result.exceptionOrNull()?.let { throwable ->
                    LiveChatUtil.log(throwable)
                    reportIssue(ConversationIssue.Failure(throwable.message, throwable.stackTraceToString()))
                }
                issue?.let { reportIssue(it) }
            } else {
                val error = response.error ?: SalesIQResponse.Error(
                    errorResponse = SalesIQResponse.Error.ErrorResponse(
                        SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")
                    )
                )
                // Only Audio starts notify the listener here, with the error's message as both arguments, or
                // an empty string when it is null.
                if (conversationType == ConversationType.Audio && failureListener != null) {
                    failureListener.onFailure(error.message ?: "", error.message ?: "")
                }
                // Some failures still leave the question delivered
                val code = error.code
                // Queued, operators-busy and operators-offline errors leave the question as sent.
                // Any other error code, including -1, marks it as failed.
                val status = if (code == ChatQueuedError.code || code == OperatorsBusyError.code ||
                    code == OperatorsOfflineError.code
                ) {
                    Message.Status.Sent
                } else {
                    Message.Status.Failure
                }
                messagesRepository.updateMessageStatus(acknowledgementKey, Message.Type.Question, status)
            }

            // The result keeps the response's success or error and replaces its data with the chat
            // id from the parsed response. That id is null when the response has no data.
            val conversationData = response.data as ConversationResponse?
            val result = response.copy(conversationData?.chatId).toSalesIQResult()
            // The tracker is cleared after both success and failure, just before the mutex is
            // released.
            AddVisitRequestTracker.clearOnGoingAddVisitRequestId()
            result
        }
    }

    /**
     * Applies an open-conversation response to the stored chat identified by chatId (the
     * acknowledgement key in the call from startConversation). For calls, it builds and syncs a
     * fresh chat object. It then updates channels, ids, message status and the row columns, queue
     * details and the active session, and finishes by firing CHAT_OPEN with the latest message.
     */
    private suspend fun updateConversation(
        response: ConversationResponse,
        chatId: String,
        cancelAudio: Message?,
        checkLMtime: Boolean
    ) {
        val chat: SalesIQChat?
        if (response.type == ConversationResponse.Type.Call) {
            // chatId becomes the new call chat's first value and the response chat id its second,
            // so the row is later matched by CONVID equal to chatId.
            chat = SalesIQChat(
                chatId,
                response.chatId,
                response.id,
                response.lastModifiedTime.orZero(),
                1,
                SalesIQChat.Type.Call
            )
            chat.setDeptid(response.department?.id)
            chat.setDepartmentName(response.department?.name)
            chat.setMedia(
            fromJsonSafely(getGson(), getGson().toJson(response.mediaData), SalesIQChat.Media::class.java)
            )
            chat.setChatLastInitiatedTime(response.startTime?.toLongOrNull())
            response.question.let {
                chat.setQuestion(it)
            }
            chat.setLastmsgtime(response.lastModifiedTime.orZero())

        // Call extras come from the conversation attributes keyed by chatId. When there is no
        // entry, the extras are set to null.
        val conversationAttr = getPreferenceStore().getConversationAttributes()[chatId]
            val callExtras = conversationAttr?.let {
                SalesIQChat.Extras(
                    SalesIQChat.Extras.Attributes(
                        it.name,
                        it.additionalInfo,
                        it.encodedDisplayPicture,
                        it.customSecretFields
                    )
                )
            }
            chat.setExtras(callExtras)

        chat.let { ChatSyncManager.syncConversation(it) }
            // A cancel-audio message is saved only when a visitor id is stored, because the mapper
            // requires one.
            if (cancelAudio != null && getChatRepository().getVisitorId() != null){
                val messageEntity = com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper.toEntity(
                    cancelAudio, getGson(), getChatRepository().getVisitorId()!!
                )
                getMessageRepository().saveMessage(messageEntity)
            }
        } else {
            chat = LiveChatUtil.getChatFromConvID(chatId)
        }


        // When the chat state is 3, the list of available channels is rebuilt from the enabled
        // flags. For example, chat enabled with calls disabled gives [Chat], and both disabled
        // gives an empty list.
        if (response.chatStatus?.state == 3) {
            val activeChats = arrayListOf<ChannelType>()
            if (LiveChatUtil.isChatEnabled()) activeChats.add(ChannelType.Chat)
            if (CallUtil.isCallsEnabled()) activeChats.add(ChannelType.Call)
            getChatStatusManager().updateAvailableChannels(activeChats)
        }

        // Triggered chats that already have a chid are marked as triggered right away. The UI is
        // notified in a separate coroutine, and only when the response has a chat id.
        if (chat != null && chat.isTriggeredChat && chat.chid != null) {
            getMessageRepository().updateTriggeredChat(chat.convID)
            if (response.chatId != null) {
                AppScope.getScope().launch {
                    handleTriggeredChatAsync(chat, this@ConversationRepository, chatId, response)
                }
            }
        }

        // The ids and the question status are updated even when no local chat exists, before the
        // null check below.
        getMessageRepository().updateConversationIds(null, chatId, response.id, response.chatId,response.wmsChatId)
        getMessageRepository().updateMessageStatus(response.id, Message.Type.Question, Message.Status.Sent)
        if (chat == null) {
            return
        }
        // Optional columns are put only when the response carries them, so missing values keep
        // whatever is stored.
        val cvvalues = ContentValues()
        response.department?.id?.let { cvvalues.put("DEPTID", it) }
        response.referenceId?.let { cvvalues.put("VISITID", it) }
        response.startTime?.let { cvvalues.put("LAST_INITIATED_TIME", it) }
        response.endTime?.let { cvvalues.put("END_TIME", it) }
        response.missedTime?.let { cvvalues.put("MISSED_TIME", it) }
        cvvalues.put("LMTIME", response.lastModifiedTime ?: ChatClock.now())

        // Ids, visitor and status are written only when the response start time is later than the
        // stored latest time. For example, a start of 2000 against a stored 1500 writes them. An
        // equal 1500 only logs the fallback.
        if (response.chatId != null && response.startTime.toLongOrZero()
            > getConversationsDataSource().getLatestConversationTime(response.chatId).data.orZero()) {
            cvvalues.put("CHATID", response.chatId)
            cvvalues.put("RCHATID", response.wmsChatId)
            cvvalues.put("RCHATID", response.wmsChatId)
            cvvalues.put("VISITORID", response.id)
            // State 3 sets STATUS to 3 and resets the attender, unread count, timer and queue
            // columns to their empty values.
            if (response.chatStatus?.state == 3) {
                AppScope.getScope().launch {
                    onChatStatusChanged()
                }
                cvvalues.put("STATUS", 3)
                response.attender?.let { attender ->
                    cvvalues.put("ATTENDER_ID", attender.id ?: "")
                    cvvalues.put("ATTENDER_IMGKEY", attender.imageKey ?: "")
                    cvvalues.put("ATTENDER", attender.name ?: "")
                    cvvalues.put("IS_CALL_ENABLED_FOR_ATTENDER", attender.callEnabled)
                    cvvalues.put("ISBOTATTENDER", attender.isBot)
                }
                cvvalues.put("ATTENDER_ID", "")
                cvvalues.put("ATTENDER", "")
                cvvalues.put("ATTENDER_IMGKEY", "")
                cvvalues.put("ATTENDER_EMAIL", "")
                cvvalues.put("UNREAD_COUNT", 0)
                cvvalues.put("TIMER_START_TIME", 0)
                cvvalues.put("TIMER_END_TIME", 0)
                cvvalues.put("QUEUEPOSITION", -1)
                cvvalues.put("QUEUE_END_TIME", -1)
                cvvalues.put("QUEUE_START_TIME", -1)
                cvvalues.put("SHOW_QUEUE", 0)
            } else {
                // Any other state gives STATUS 1 when checkLMtime is false and 5 when it is true.
                // handleConversation passes its isQueue flag as checkLMtime.
                cvvalues.put("STATUS", if (!checkLMtime) 1 else 5)
            }
        } else {
            LiveChatUtil.log("NewConversationFallback")
        }

        // Calls read the waiting time from the channel's call configuration and chats from the
        // chat waiting time. A missing value counts as 0.
        val waitingTime = if (response.type == ConversationResponse.Type.Call) {
            getChatRepository().getChannel()?.callConfigurations?.sdkWaitingTime.toIntOrZero()
        } else {
            LiveChatUtil.getChatWaitingTime().toIntOrZero()
        }
        // The waiting timer start is stamped only for a response with a queue type and a positive
        // waiting time. Zero leaves the column untouched.
        if (response.queueType.isNotNullOrEmpty() && waitingTime > 0) {
            cvvalues.put("WAITING_TIMER_START_TIME", ChatClock.now())
        }

        val gson = getGson()
        // The also block clears attributes.customSecretFields on the live chat's extras, not on a
        // copy, before they are serialized.
        val extras = chat.extras?.also { it.attributes?.customSecretFields = null }
        // Gson writes null extras as the text "null", so the column is overwritten either way.
        cvvalues.put("EXTRAS", gson.toJson(extras))
        // The row is matched by CONVID equal to chatId. When no row has that CONVID, the update
        // changes nothing.
        application.contentResolver?.update(
            com.zoho.livechat.android.provider.ChatContract.Conversations.contentUri,
            cvvalues,
            "CONVID=?",
            arrayOf(chatId)
        )

        // The active session is moved to the new chat id only when it is active and points at this
        // chat's current chid.
        if (ActiveSessionState.isActive() && ActiveSessionState.getChatId() == chat.chid) {
            ActiveSessionState.update(true, response.chatId)
        }

        // Queue details are only kept for queued chats and calls
        val isQueued = (response.queueType != null
                && (response.module.equals("chat_queue", ignoreCase = true)
                || response.queueType.equals("chat", ignoreCase = true)
                || response.queueType.equals("call", ignoreCase = true)))
                || response.mediaData?.operation == MediaResponse.Operation.Queue
        // Queue details are stored under the response chat id only when one exists, but the
        // in-memory queue position is set in either case.
        if (isQueued) {
            if (response.chatId != null) {
                getConversationsDataSource().updateChatQueueDetails(
                    response.chatId,
                    response.currentPosition,
                    response.averageResponseTime
                )
            }
            // A position that cannot be read as an int becomes -1, which the QUEUE_POSITION check
            // below then skips.
            chat.setQueuePosition(response.currentPosition.toIntOrDefault(-1))
        }

        // This reads the status of the chat object loaded before the row update, not the STATUS
        // just written.
        if (chat.status != 2) {
            getMessageRepository().updateConversationIds(null, chatId, response.id, response.chatId,response.wmsChatId)
            chat.setChid(response.chatId)
            getMessageRepository().updateMessageStatus(response.id, Message.Type.Question, Message.Status.Sent)
        }

        if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
            LiveChatUtil.deleteTriggerChat()
        }

        // A QUEUE_POSITION event fires only for call chats with a positive position.
        if (chat.type == SalesIQChat.Type.Call && chat.queuePosition > 0) {
            LiveChatUtil.triggerChatListener("QUEUE_POSITION", chat)
        }

        val responseChatId = response.chatId
        // Without a response chat id there is no message to look up, so CHAT_OPEN fires with the
        // chat's existing last message.
        if (responseChatId == null) {
            chat.setLastMessage(chat.lastMessage)
            LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)
            return
        }

        val messageEntity = getMessageRepository().getLastMessage(responseChatId).data
        val message: Message? = messageEntity?.toMessage(application, getGson())

        // When the lookup fails or finds no message, the chat's existing last message is kept.
        chat.setLastMessage(message ?: chat.lastMessage)

        LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)


    }

    /**
     * Reads the first list emitted by the question-message flow and maps its first entry. The
     * result is null when the read fails or no question exists.
     */
    suspend fun getLatestQuestionMessage(chatId: String, departmentId: String): Message? {
        val result = messageRepository.getMessages(chatId, departmentId, Message.Type.Question)

        return result.map { flow -> flow.first().firstOrNull()?.toMessage(application, gson) }.data
    }

    override suspend fun fetchSessionInfo(serviceId: String): SalesIQResult<ConversationInfo> {
        val email = attributeStore.getVisitorEmail()
        val serviceResponse = remoteDataSource.sendTranscript(
            attributeStore.getScreenName()!!,
            serviceId,
            JsonArray().apply { add(email) }
        )

        if (!serviceResponse.isSuccess) {
            (serviceResponse.error ?: SalesIQResponse.Error(errorResponse = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")))).code?.toInt()?.let {
                    code -> localDataSource.handleError(serviceId, code)
            }
        }

        return serviceResponse.toSalesIQResult()
    }

    /**
     * The visitor name is returned only when it is not an anonymous name. Types other than name,
     * email and phone give null. The result is always a success.
     */
    override fun getVisitorInputValue(fieldType: Form.Message.Meta.InputCard.Type): SalesIQResult<String?> {
        val value = when (fieldType) {
            Form.Message.Meta.InputCard.Type.VisitorName -> attributeStore.getVisitorName().takeIf { !LiveChatUtil.isAnnonVisitorbyName(it) }
            Form.Message.Meta.InputCard.Type.VisitorEmail -> attributeStore.getVisitorEmail()
            Form.Message.Meta.InputCard.Type.VisitorPhone -> attributeStore.getVisitorPhone()
            else -> null
        }
        return runCatching { value }.apply { exceptionOrNull()?.let { LiveChatUtil.log(it) } }.asSalesIQResult()
    }

    /**
     * Sends a leave-message request for the stored reopen or regular question of messageId. On
     * success it stores the returned conversation with saveConversation and uses the response's
     * chat id as the conversation id. It returns a failure before any network call when the screen
     * name, visitor id or question message id is missing.
     */
    override suspend fun leaveMessage(
        serviceId: String,
        messageId: String,
        departmentId: String,
        depName: String,
        question: String,
        conversationInfo: ConversationInfo?
    ): SalesIQResult<LeaveMessageResponse> {
        val screenName = attributeStore.getScreenName()
        val visitorID = attributeStore.getVisitorWmsId()
        // Prefer the reopen question, fall back to the regular question
        val message = messageRepository.getMessages(messageId, serviceId, Message.Type.ReopenQuestion).data?.first()?.firstOrNull()
            ?: messageRepository.getMessages(messageId, serviceId, Message.Type.Question).data?.first()?.firstOrNull()

        // A null or empty question message id counts as missing, as does a null screen name or
        // visitor id.
        if (screenName == null || visitorID == null || message?.messageId.isNullOrEmpty()) {
            Logger.flush()
            return SalesIQResult.failure(
                Throwable("The following variable(s) must not be null for /leavemessage: ${formatMissing(listOf(screenName to "screenName", visitorID to "visitorWmsId", message?.messageId to "messageId"))}")
            )
        }

        val questionMessageId = message?.messageId!!
        val visitorName = attributeStore.getVisitorName()
        val contact_email = attributeStore.getVisitorEmail()
        val contact_number = attributeStore.getVisitorPhone()
        val contactInfo = attributeStore.getContactInfo()
        val recentMessageId = attributeStore.getRecentMessageId()
        val chat_related_info = attributeStore.getChatRelatedInfo()
        val feedback_message = attributeStore.getFeedbackMessage()
        // Meta starts from the stored conversation metadata when the feature is on. The custom
        // fields of the chat found by messageId then replace entries of the same name.
        val meta = if (FeatureToggles.isCustomInfoEnabled()) {
            preferenceStore.getConversationMetadata().takeIf { !it.isEmpty() } ?: JsonObject()
        } else {
            JsonObject()
        }
        LiveChatUtil.getChatWithAnyId(messageId)?.let { chat ->
            val conversation = ConversationMapper.toSalesIQConversation(chat)
            for ((key, value) in getConversationCustomFields.execute(conversation).data ?: emptyMap()) {
                meta.addProperty(key, value)
            }
        }
        // The subscription flag is sent only when it has been stored. Otherwise it is sent as
        // null, unlike startConversation, which sends the stored value or its false default.
        val isCampaignSuggestionsSubscribed = if (attributeStore.contains("is_campaign_suggestions_subscribed").data == true) {
            attributeStore.getBoolean("is_campaign_suggestions_subscribed", false).data
        } else {
            null
        }

        val apiResponse = remoteDataSource.leaveMessage(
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
            conversationInfo,
            isCampaignSuggestionsSubscribed,
            DeviceMeta.getDeviceMetaData()
        )

        // The conversation id stays equal to serviceId unless a successful response carries data.
        var convoID = serviceId
        if (apiResponse.isSuccess) {
            apiResponse.data?.let {
                saveConversation(it)
                convoID = it.chatId
            }
            Logger.flush()
        } else {
            apiResponse.error ?: SalesIQResponse.Error(errorResponse = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")))
            Logger.flush()
        }

        val result = LeaveMessageResponse(
            conversationId = convoID,
            isSuccess = apiResponse.isSuccess
        )
        // A failure without an error becomes a plain failure with a fixed message.
        return when {
            apiResponse.isSuccess -> SalesIQResult.success(result)
            else -> apiResponse.error?.let { error -> SalesIQResult.error(SalesIQResult.Error(error.message, error.code)) }
                ?: SalesIQResult.failure(Throwable("Leave message failed and cause is null"))
        }
    }

    /**
     * A preference that has never been set returns defVal. Exceptions are logged and then wrapped
     * as a failure result.
     */
    override fun getBooleanPreference(preferenceKey: ContextRequestType, defVal: Boolean): SalesIQResult<Boolean> {
        return runCatching {
            preferenceStore.getBoolean(preferenceKey.toKey()) ?: defVal
        }.apply { exceptionOrNull()?.let { LiveChatUtil.log(it) } }.asSalesIQResult()
    }

    override fun getLatestConversationTime(chatId: String): SalesIQResult<Long> {
        return localDataSource.getLatestConversationTime(chatId)
    }

    /**
     * Clears the five ongoing-context keys only when the given id equals the stored
     * acknowledgement key. A null id matches when no key is stored, so the keys are cleared in
     * that case too. The result is always a success.
     */
    override fun clearOngoingConversationContext(recentMessageId: String?): SalesIQResult<Unit> {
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

    /**
     * Opens the conversation through startConversation and returns its outcome without data.
     */
    override suspend fun sendMessage(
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
    ): SalesIQResult<Unit> {
        val result = startConversation(
            chatId,
            content,
            department,
            conversationType,
            shouldSendVisitorName,
            isFromVisitor,
            visitorName,
            visitorMail,
            conversationId,
            initialMessage,
            failureListener,
            listener
        )
        // map drops the chat id carried by the result, but keeps its success or error.
        return result.map { }
    }

    override suspend fun updateChatExtras(
        chatId: String,
        csatRating: Int?,
        csatSubmitTime: Long?,
        pollSubmitTime: Long?,
        extras: SalesIQChat.Extras?
    ): SalesIQResult<Unit> {

        // The extras update waits for any open that is in progress, because it shares the
        // conversation mutex.
        return AppScope.Locks.conversationMutex.withLock {
            conversationLocalDataSource.updateConversation(
                chatId,
                csatRating = csatRating,
                csatSubmitTime = csatSubmitTime,
                pollSubmitTime = pollSubmitTime,
                extras = extras
            )
        }
    }

    override suspend fun submitForm(
        content: String,
        properties: Map<String, Any>,
        visitorDetails: Map<String, Any>
    ): SalesIQResult<Unit> {
        val screenName = chatStore.getScreenName()
        // A missing screen name fails before any network call.
        if (screenName == null) {
            return SalesIQResult.failure(Throwable("screenName is null"))
        }

        val response = remoteDataSource.submitForm(
            screenName,
            content,
            properties,
            visitorDetails
        )
        // The response's data is replaced by Unit, and its success or error is kept.
        return response.copy(Unit).toSalesIQResult()
    }

    override fun savePreference(
        preferenceKey: PreferenceKey,
        active: Boolean
    ): SalesIQResult<Unit> {
        // An exception while storing is logged and returned as a failure result.
        return runCatching {
            val preferenceName = preferenceKey.toPreferenceName()
            preferenceStore.setBooleanPreference(preferenceName, active)
        }.onFailure {
            LiveChatUtil.log(it)
        }.asSalesIQResult()
    }

    override fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit> {
        return conversationLocalDataSource.updateLatestConversationTime(chatId, time)
    }

    /**
     * Returns the stored waiting message, with placeholders formatted only when the text contains
     * "%". A null or empty message gives the default string. For example, "Please wait" is
     * returned as it is.
     */
    override fun getChatPlaceholder(chatId: String, type: GetFlowMessageUseCase.MessageType): SalesIQResult<String> {
        return when (type) {
            GetFlowMessageUseCase.MessageType.WaitingMessage -> {
                val waitingMessage = chatStore.getWaitingMessage()
                val placeholder = (if (!waitingMessage.isNullOrEmpty()) {
                    if (waitingMessage.contains("%")) {
                        PlaceholderFormatter.format(chatId, waitingMessage)
                    } else {
                        waitingMessage
                    }
                } else {
                    null
                }) ?: application.getString(R.string.default_waiting_message)
                SalesIQResult.success(placeholder)
            }
        }
    }

    override suspend fun saveDraft(chatId: String, text: String) {
        return conversationLocalDataSource.saveDraft(chatId, text)
    }

    /**
     * An empty list deletes every chat whose STATUS is not 1, 5, 6 or 7, and reports whether any
     * row was removed. Otherwise, chats with STATUS 2, 3 or 4 that are missing from chatIds are
     * deleted one by one by chat and visitor id.
     */
    override suspend fun refreshConversations(chatIds: List<Any?>): SalesIQResult<Boolean> {
        val chatIdAndVisitorIdToDelete = ArrayList<Pair<String?, String?>>()
        var isFlowEngaged = false

        if (chatIds.isEmpty()) {
            val result = deleteChats()
            isFlowEngaged = result > 0
            return SalesIQResult.success(isFlowEngaged)
        }

        // Fetch chat IDs with status 2, 3, or 4
        loadChats(
            "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS = '2' OR STATUS = '4' OR STATUS = '3')",
            chatIdAndVisitorIdToDelete
        )

        // Remove items where chatId exists in chatIds list
        chatIdAndVisitorIdToDelete.removeAll {
            // contains compares with equals against a List<Any?>, so only String entries can match
            // a stored CHATID. For example, a Long of 5 does not match "5".
            chatIds.contains(it.first)
        }

        // Delete the remaining chats
        for (chatIdAndVisitorId in chatIdAndVisitorIdToDelete) {
            val result = deleteChats(chatIdAndVisitorId.first, chatIdAndVisitorId.second)
            isFlowEngaged = result > 0
        }
        return SalesIQResult.success(isFlowEngaged)
    }

    /**
     * Stores the visitor's current value for the form's input type as the draft. It fails when the
     * form, its input card or the card type is missing.
     */
    override suspend fun saveFormDraft(chatId: String): SalesIQResult<Unit> {
        val form = preferenceStore.getForm()
        val field = form?.meta?.inputCard
        val type = field?.type
        if (form == null || field == null || type == null) {
            return SalesIQResult.failure(Throwable("Form is null"))
        }

        conversationLocalDataSource.saveDraft(chatId, getVisitorInputValue(type).data)
        return SalesIQResult.emptySuccess()
    }

    /**
     * Joins the conversation sid unless it is already recorded as joined. Missing values are
     * reported as an issue and returned as a failure. A successful join adds sid to the joined
     * set, and a failure's code is passed to handleError.
     */
    override suspend fun joinConversation(chatId: String, sid: String): SalesIQResult<Unit> {
        val screenName = chatStore.getScreenName()
        val visitorWmsIdentifier = chatStore.getVisitorWmsId()
        val sessionId = chatStore.getSessionId()
        val isAlreadyJoined = preferenceStore.getJoined().contains(sid)
        // The already-joined check comes first, so a joined sid fails with its own message even
        // when other values are also missing.
        val missingVariables = if (screenName == null || visitorWmsIdentifier == null || sessionId == null || isAlreadyJoined) {
            if (isAlreadyJoined) {
                return SalesIQResult.failure(Throwable("Conversation already joined (ID: $sid)"))
            }
            "The following variable(s) must not be null for /join: ${
                formatMissing(
                    listOf(
                        Pair(screenName, "screenName"),
                        Pair(visitorWmsIdentifier, "visitorWmsId"),
                        Pair(sessionId, "sessionId")
                    )
                ).also { reportIssue(ConversationIssue.InvalidArguments(it)) }
            }"
        } else {
            return remoteDataSource.joinConversation(
                screenName,
                sid,
                sessionId,
                visitorWmsIdentifier
            ).also { response ->
                if (response.isSuccess) {
                    // Only a successful join is recorded, so a failed join can be tried again with
                    // the same sid.
                    preferenceStore.getJoined().add(sid)
                }
                if (!response.isSuccess) {
                    val error = response.error ?: SalesIQResponse.Error(
                        errorResponse = SalesIQResponse.Error.ErrorResponse(
                            SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")
                        )
                    )
                    error.code?.let {
                        conversationLocalDataSource.handleError(sid, it)
                    }
                }
            }.toSalesIQResult()
        }

        return SalesIQResult.failure(Throwable(missingVariables))
    }

    // The getters of the properties gson, messageRepository, preferenceStore and chatStore
    // already have the JVM names of the four functions below.
    @JvmName("getGsonOf")
    private fun getGson() = gson

    @JvmName("getMessageRepositoryOf")
    private fun getMessageRepository() = messagesRepository

    @JvmName("getPreferenceStoreOf")
    private fun getPreferenceStore() = preferenceStore

    @JvmName("getChatStoreOf")
    private fun getChatStore() = chatStore

    /**
     * This returns the same VisitorStore as getChatStore.
     */
    private fun getChatRepository() = chatStore

    private fun getConversationsDataSource() = localDataSource

    private fun getChatStatusManager() = ChatStatusManager

    /**
     * handleConversation's isQueue flag arrives in updateConversation as checkLMtime.
     */
    private suspend fun handleConversation(response: ConversationResponse, chatId: String, message: Message?, isQueue: Boolean) =
        updateConversation(response, chatId, message, isQueue)

    /**
     * The acknowledgement key is used as both the chat id and the department id of the lookup.
     */
    private suspend fun getQuestionMessage(acknowledgementKey: String) =
        getLatestQuestionMessage(acknowledgementKey, acknowledgementKey)

    /** The names of the variables whose value is null, comma separated. */
    private fun formatMissing(variables: List<Pair<Any?, String>>): String =
        variables.filter { it.first == null }.joinToString(", ") { it.second }

    /**
     * Issues are only logged, with the simple class name of the issue followed by its message.
     */
    private fun reportIssue(issue: ConversationIssue) = LiveChatUtil.log("${issue.javaClass.simpleName}: ${issue.message}")

    /**
     * Only chatId reaches the UI call. The chat, repository and response arguments are not used.
     */
    private fun handleTriggeredChatAsync(chat: SalesIQChat, repository: ConversationRepository, chatId: String, response: ConversationResponse) =
        ChatUi.onTriggeredChatStarted(chatId)

    private fun onChatStatusChanged() = ChatUi.onChatStatusChanged()
}
