package app.conversation

import android.app.Application
import android.content.ContentValues
import app.attributes.ConversationAttributesStore
import app.cache.ConversationsCache
import app.clock.ChatClock
import app.domain.ConversationRepositoryContract
import app.extensions.fromJsonSafely
import app.extensions.isGreaterThan
import app.extensions.isNotNull
import app.extensions.isNull
import app.extensions.orZero
import app.json.GsonProvider
import app.messages.MessagesRepository
import app.preferences.PreferencesDataSource
import app.remote.ConversationsRemoteDataSource
import app.scope.AppScope
import app.storage.ChatStorage
import app.usecase.ConversationUseCase
import app.usecase.MessageUseCase
import app.userinfo.UserInfo
import app.users.UsersRemoteDataSource
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.provider.b_2
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.sync.withLock

class ConversationRepository private constructor(
    private val application: Application
) : ConversationRepositoryContract {

    companion object {
        private var instance: ConversationRepository? = null
        private val lock = Any()

        fun getInstance(application: Application): ConversationRepository {
            return synchronized(lock) {
                // The instance is created once under lock. Later calls return it and ignore their
                // application argument.
                instance ?: ConversationRepository(application).also { instance = it }
            }
        }
    }

    private val conversationsRemoteDataSource: ConversationsRemoteDataSource by lazy { ConversationsRemoteDataSource() }
    private val usersRemoteDataSource: UsersRemoteDataSource by lazy { UsersRemoteDataSource() }
    private val conversationsCache: ConversationsCache by lazy { ConversationsCache(application) }
    private val conversationsLocalDataSource: ConversationsLocalDataSource by lazy { ConversationsLocalDataSource(application) }
    private val preferencesDataSource: PreferencesDataSource by lazy { PreferencesDataSource(application) }
    private val messagesRepository: MessagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val chatStorage: ChatStorage by lazy { ChatStorage(application) }
    private val triggersRepository: TriggersRepository by lazy { TriggersRepository.getInstance(application) }
    private val messageUseCase: MessageUseCase by lazy { MessageUseCase(application) }
    private val conversationUseCase: ConversationUseCase by lazy { ConversationUseCase(application) }

    private val conversationAttributesStore: ConversationAttributesStore
        get() = ConversationAttributesStore.getInstance()

    private val gson: Gson
        get() = GsonProvider.gson

    private suspend fun deleteChats(
        chatId: String? = null,
        visitorId: String? = null,
        manageSync: Boolean = true,
        chatTypes: Array<Int> = emptyArray()
    ): Int {
        val chats = ArrayList<Pair<String?, String?>>()
        // Rows are collected before the delete runs, because afterwards the query can no longer
        // find them. Only a bulk delete with manageSync and no chat or visitor id collects them,
        // and only rows whose STATUS is not 1, 5, 6 or 7.
        if (manageSync && chatId.isNull() && visitorId.isNull()) {
            //add info from table
            loadChats(
                "SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS != '1' AND STATUS != '5' AND STATUS != '6' AND STATUS != '7')",
                chats
            )
        }
        val delete = application.contentResolver.delete(
            b_2.a_2.a,
            (if (chatTypes.isEmpty()) "" else "(${chatTypes.joinToString(" AND ") { "CHAT_TYPE != ?" }})") +
                    if (chatId.isNotNull() && visitorId.isNotNull()) {
                        "(CHATID =? OR VISITORID =? )"
                    } else if (chatId.isNotNull()) "(CHATID =?)"
                    else if (visitorId.isNotNull()) "(VISITORID =?)"
                    else "",
            if (chatTypes.isNotEmpty() && chatId.isNull() && visitorId.isNull()) {
                // Arguments follow the order of the placeholders, with chat types first and then
                // chatId and visitorId. For example, chatTypes [2, 4] with no ids gives ["2",
                // "4"].
                chatTypes.map(Int::toString).toTypedArray()
            } else if (chatId != null && visitorId != null && chatTypes.isNotEmpty()) {
                (chatTypes.map(Int::toString) + chatId + visitorId).toTypedArray()
            } else if (chatId != null && visitorId != null) {
                arrayOf(chatId, visitorId)
            } else if (chatId != null) {
                arrayOf(chatId)
            } else null
        )
        // Without manageSync only provider rows go and chatStorage is untouched. The return value
        // is always the count reported by the provider.
        if (!manageSync) {
            return delete
        }
        // For a targeted delete, storage is cleared only when chatId is given. A visitorId-only
        // delete leaves storage as is.
        if (chatId.isNotNull() || visitorId.isNotNull()) {
            if (chatId != null) chatStorage.delete(chatId, visitorId)
            return delete
        }
        // Storage entries are removed for each collected row. Rows with a null CHATID are skipped.
        for (chat in chats) {
            val currentChatId = chat.first
            if (currentChatId != null) {
                chatStorage.delete(currentChatId, chat.second)
            }
        }
        return delete
    }

    private fun loadChats(query: String, chats: ArrayList<Pair<String?, String?>>) {
        a_2.executeRawQuery(query).apply {
            // The cursor is moved to the first row before the count check, so the do-while reads
            // it. On an empty cursor nothing is added, and the cursor is closed after reading.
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
            // Only pairs whose chat id is null or empty are listed, and a period is appended. An
            // empty list gives ".".
            append(chats.filter { it.first.isNull() || it.first.toString().isEmpty() }.joinToString(", ") { it.first.toString() })
            append('.')
        }
    }

    private suspend fun saveConversation(response: ConversationResponse) {
        // The whole update holds conversationMutex, so no other holder of that mutex can run
        // between these chat, message and provider writes.
        AppScope.Locks.conversationMutex.withLock {
            clearOngoingConversationContext(response.acknowledgementKey)
            // For a call, a new chat record is built from the response and synced. Other types
            // reuse the chat already stored for the acknowledgement key.
            val chat = if (response.type == ConversationResponse.Type.Call) {
                SalesIQChat(
                    response.acknowledgementKey,
                    response.chatId,
                    response.id,
                    response.lastModifiedTime.orZero(),
                    1,
                    SalesIQChat.c_2.Call
                ).apply {
                    setDeptid(response.department?.id)
                    setDepartmentName(response.department?.name)
                    // mediaData is converted to SalesIQChat.Media by a round trip through JSON.
                    setMedia(fromJsonSafely(gson, gson.toJson(response.mediaData), SalesIQChat.Media::class.java))
                    setChatLastInitiatedTime(response.startTime?.toLongOrNull())
                    setQuestion(response.question)
                    setLastmsgtime(response.lastModifiedTime.orZero())
                    // Extras are set only when attributes are stored for this acknowledgement key.
                    // Otherwise null is passed.
                    setExtras(
                        conversationAttributesStore.attributes[response.acknowledgementKey]?.let { attributes ->
                            SalesIQChat.Extras(
                                SalesIQChat.Extras.a_2(
                                    attributes.name,
                                    attributes.additionalInfo,
                                    attributes.encodedDisplayPicture,
                                    attributes.customSecretFields
                                )
                            )
                        }
                    )
                }.also { a_2.syncConversation(it) }
            } else {
                LiveChatUtil.getChatFromConvID(response.acknowledgementKey)
            }
            // Nothing to update when no local chat exists for the conversation
            if (chat == null) {
                return@withLock
            }
            // The missed-chat info message is stamped 700 ms past the clock. For example, now =
            // 1000 gives 1700 for its time fields.
            val time = ChatClock.now() + 700
            val chatId = response.chatId
            if (chatId != null) {
                // Info message marking the conversation as missed
                messagesRepository.syncMessage(
                    MessageEntity(
                        response.acknowledgementKey,
                        response.id,
                        chatId,
                        null,
                        null,
                        Message.g_2.InfoMessage.stringValue,
                        Message.f_2.Sent.ordinal,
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
            // Ids from the response are applied to the stored messages of this acknowledgement key
            // before the chat row is updated.
            messagesRepository.updateChatIds(
                null,
                response.acknowledgementKey,
                response.id,
                response.chatId,
                response.wmsChatId
            )
            val values = ContentValues().apply {
                put("CHATID", response.chatId)
                put("RCHATID", response.wmsChatId)
                // LMTIME falls back to the current clock when the response has none. Optional
                // times are put only when present, so their stored values stay otherwise.
                put("LMTIME", response.lastModifiedTime ?: ChatClock.now())
                response.missedTime?.let { put("MISSED_TIME", it) }
                response.startTime?.let { put("LAST_INITIATED_TIME", it) }
                // STATUS is set to 3 whatever the response holds.
                put("STATUS", 3)
                put("VISITORID", response.id)
                put("CHATID", response.chatId)
                put("VISITID", response.referenceId)
                response.endTime?.let { put("END_TIME", it) }
            }
            // The row is matched by the chid of the stored chat, so the match does not depend on
            // the CHATID value written here.
            application.contentResolver?.update(b_2.a_2.a, values, "CHATID=?", arrayOf(chat.chid))
            messagesRepository.updateMessageStatus(response.id, Message.g_2.Question, Message.f_2.Sent)
        }
    }

    private suspend fun updateUser(userInfo: UserInfo) {
        // The remote update runs only when a userId is stored. Otherwise nothing is sent.
        if (preferencesDataSource.takeIf { it.userId.isNotNull() } != null) {
            usersRemoteDataSource.update(preferencesDataSource.userId!!, userInfo)
        }
    }

}
