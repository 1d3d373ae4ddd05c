package app.conversation

import android.app.Application
import app.database.ConversationsDatabase
import app.errors.ConversationError
import app.keynames.toPreferenceName
import app.keys.PreferenceKey
import app.messages.MessagesRepository
import app.model.ConversationType
import app.options.ConversationOptions
import app.placeholders.PlaceholderFormatter
import app.preferences.PreferenceStore
import app.remote.ConversationRemoteDataSource
import app.repository.ConversationRepositoryContract
import app.store.ConversationLocalStore
import app.sync.MutexHolder
import app.usecase.GetFlowMessageUseCase
import app.visitor.VisitorStore
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.asSalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock

/**
 * Process-wide singleton, so every caller shares the same stores, data sources and IO scope.
 */
class ConversationRepository private constructor(application: Application) : ConversationRepositoryContract {

    companion object {
        private val lock = Any()

        fun getInstance(application: Application): ConversationRepository {
            // Creation is guarded by the lock, so concurrent first calls still build only one
            // repository.
            synchronized(lock) {
                var repository = instance
                if (repository == null) {
                    repository = ConversationRepository(application)
                    instance = repository
                }
                return repository
            }
        }
    }

    private val application: Application = application
    /**
     * The collaborators below are created on first use, not when the repository is built.
     */
    private val preferenceStore by lazy { PreferenceStore() }
    private val conversationStore by lazy { ConversationLocalStore() }
    private val conversationsDatabase by lazy { ConversationsDatabase.getInstance(application) }
    private val conversationLocalDataSource by lazy { ConversationsLocalDataSource() }
    private val chatStore by lazy { VisitorStore.getInstance(application) }
    private val remoteDataSource by lazy { ConversationRemoteDataSource() }
    private val messagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val triggersRepository by lazy { TriggersRepository.getInstance(application) }
    private val ioScope by lazy { CoroutineScope(Dispatchers.IO) }
    private val gson by lazy { Gson() }

    override suspend fun sendMessage(
        chatId: String,
        content: String,
        attachmentId: String?,
        extra1: ConversationType?,
        extra2: Boolean,
        extra3: Boolean,
        duration: String?,
        origin: String?,
        type: String?,
        attributionConfig: Message?,
        sessionConfig: ConversationOptions?,
        listener: (() -> Unit)?
    ): SalesIQResult<Unit> {
        val result = startConversation(
            chatId,
            content,
            attachmentId,
            extra1,
            extra2,
            extra3,
            type,
            origin,
            duration,
            attributionConfig,
            sessionConfig,
            listener
        )
        // The value of startConversation is dropped; only success or failure reaches the caller.
        return result.map { }
    }

    override suspend fun updateChatExtras(
        chatId: String,
        csatRating: Int?,
        csatSubmitTime: Long?,
        pollSubmitTime: Long?,
        extras: SalesIQChat.Extras?
    ): SalesIQResult<Unit> {

        // Holding the conversations mutex serialises this write with any other code that holds the
        // same mutex.
        return MutexHolder.Conversations.getMutex().withLock {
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
        // A missing screen name fails before any network request is made.
        if (screenName == null) {
            return SalesIQResult.failure(Throwable("screenName is null"))
        }

        val response = remoteDataSource.submitForm(
            screenName,
            content,
            properties,
            visitorDetails
        )
        // The response body is replaced with Unit, so only the success or error status is kept.
        return response.copy(Unit).toSalesIQResult()
    }

    override fun savePreference(
        preferenceKey: PreferenceKey,
        active: Boolean
    ): SalesIQResult<Unit> {
        // Any exception from key mapping or storage is logged and returned as a failure rather
        // than thrown.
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

    override fun getChatPlaceholder(chatId: String, type: GetFlowMessageUseCase.MessageType): SalesIQResult<String> {
        return when (type) {
            GetFlowMessageUseCase.MessageType.WaitingMessage -> {
                val waitingMessage = chatStore.getWaitingMessage()
                // A null or empty waiting message falls back to the default string resource. Only
                // text containing '%' goes through the formatter; other text is used exactly as
                // stored.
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

    override suspend fun saveDraft2(chatId: String, text: String) : Unit {
        return conversationLocalDataSource.saveDraft(chatId, text)
    }

    override suspend fun refreshConversations(phoneNumber: List<Any?>): SalesIQResult<Boolean> {
        val chatIdAndVisitorIdToDelete = ArrayList<Pair<String, String>>()
        var isFlowEngaged = false

        // An empty list skips the status query and goes straight to deleteChats with the fixed
        // status array. The result is true when at least one row was removed.
        if (phoneNumber.isEmpty()) {
            val idsNotIn = arrayOf(1, 6, 5, 7)
            val result = deleteChats(idsOrNull = idsNotIn)
            isFlowEngaged = result > 0
            return SalesIQResult.success(isFlowEngaged)
        }

        // Fetch chat IDs with status 2, 3, or 4
        fetchChatIds(
            "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS = '2' OR STATUS = '4' OR STATUS = '3')",
            chatIdAndVisitorIdToDelete
        )

        // Remove items where chatId exists in phoneNumber list
        chatIdAndVisitorIdToDelete.removeAll {
            phoneNumber.contains(it.first)
        }

        // Delete the remaining chats
        for (chatIdAndVisitorId in chatIdAndVisitorIdToDelete) {
            val result = deleteChats(chatIdAndVisitorId.first, chatIdAndVisitorId.second)
            // Each pass overwrites the flag, so the returned value reflects only the last
            // deletion.
            isFlowEngaged = result > 0
        }
        return SalesIQResult.success(isFlowEngaged)
    }

    override suspend fun saveFormDraft(chatId: String): SalesIQResult<Unit> {
        val form = preferenceStore.getForm()
        val field = form?.meta?.inputCard
        val type = field?.type
        // The form, its input card and the card type must all be present, or nothing is saved.
        if (form == null || field == null || type == null) {
            return SalesIQResult.failure(Throwable("Form is null"))
        }

        conversationLocalDataSource.saveDraft(chatId, getVisitorInputValue(type).data)
        return SalesIQResult.emptySuccess()
    }

    override suspend fun joinConversation(chatId: String, sid: String): SalesIQResult<Unit> {
        val screenName = chatStore.getScreenName()
        val visitorWmsIdentifier = chatStore.getVisitorWmsId()
        val sessionId = chatStore.getSessionId()
        val isAlreadyJoined = preferenceStore.getJoined().contains(sid)
        // Branch order matters: an already joined sid reports that failure even when other values
        // are also null. The remaining path builds the missing-variable message and never calls
        // the server.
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
                ).also { logError(ConversationError.InvalidArguments(it)) }
            }"
        } else {
            return remoteDataSource.joinConversation(
                screenName,
                sid,
                sessionId,
                visitorWmsIdentifier
            ).also { response ->
                if (response.isSuccess) {
                    // Recording the sid makes later joins for it fail before any network call.
                    preferenceStore.getJoined().add(sid)
                }
                if (!response.isSuccess) {
                    // A missing error is replaced with a placeholder carrying -1, so failure
                    // handling always has an error object to read.
                    val error = response.error ?: SalesIQResponse.Error(
                        errorResponse = SalesIQResponse.Error.ErrorResponse(
                            SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")
                        )
                    )
                    // handleError runs only when the error exposes a code.
                    error.code?.let {
                        conversationLocalDataSource.handleError(sid, it)
                    }
                }
            }.toSalesIQResult()
        }

        // Reached only when a required value is null and the sid was not already joined.
        return SalesIQResult.failure(Throwable(missingVariables))
    }


}
