/*
 * Tests ConversationRepository against the server state and local storage that the LiveChatModule
 * rule provides. Each call's effect is read back from the chat rows found by
 * LiveChatUtil.getChatFromConvID, from the messages in MessagesRepository and from shared
 * preferences. Most tests first store a local chat and a question with pendingChat, so the
 * repository has something to send. The cases covered are starting a conversation, a refused
 * start, queued, call and missed-call responses, pruning chats on refresh, and the remaining
 * calls.
 */
package app.conversation

import settings.ContextRequestType
import testsupport.LiveChatModule
import model.ConversationInfo
import com.zoho.livechat.android.modules.common.domain.entities.Form
import calls.CallParams
import app.userinfo.UserInfo
import app.usecase.GetFlowMessageUseCase
import app.keys.PreferenceKey
import app.conversation.listeners.ConversationFailureListener
import app.messages.MessagesRepository
import app.model.ConversationType
import chatserver.ServerState
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper

@RunWith(RobolectricTestRunner::class)
class ConversationRepositoryTest {
    @get:Rule
    val module = LiveChatModule()
    /**
     * Getters, not stored values, so every access reads the rule's current application, server and
     * preferences.
     */
    private val application get() = module.application
    private val server get() = module.server
    private lateinit var repository: ConversationRepository

    @Before
    fun setUp() {
        // Fetched in setUp, after the rule has prepared the application it needs.
        repository = ConversationRepository.getInstance(application)
    }

    private fun preferences() = module.preferences()

    /** A chat the visitor started and its question, not yet sent to the server. */
    private fun pendingChat(key: String, question: String) {
        // The null ids are the ones a successful start fills in from the server conversation.
        ChatSyncManager.syncConversation(SalesIQChat(key, null, null, 0, 1, SalesIQChat.Type.Chat))
        // Stored with status Sending; the tests then check whether the repository moves it to
        // Sent.
        val message = Message(key, null, "m-$key", "u-$key", Message.Type.Question, Message.Status.Sending, question, 1L)
        MessagesRepository.getInstance(application).saveMessage(MessageMapper.toEntity(message, Gson(), ""))
    }

    /**
     * Collects only the first emission of the message flow. The !! fails the test if the result
     * carries no data.
     */
    private fun messages(key: String, type: Message.Type): List<MessageEntity> = runBlocking {
        MessagesRepository.getInstance(application).getMessages(key, "", type).data!!.first()
    }

    /**
     * Every test starts with the same question text. Only the key, department and type vary; the
     * other arguments are held fixed.
     */
    private fun start(key: String, department: String? = null, type: ConversationType = ConversationType.Chat): SalesIQResult<Unit> =
        runBlocking { repository.sendMessage(key, "Where is my order?", department, type, false, true, null, null, null, null, null, null) }

    // J7
    @Test
    fun startOpensTheConversationAndStoresItsIds() {
        pendingChat("k1", "Where is my order?")
        assertTrue(start("k1").isSuccess)
        // single() also proves that exactly one server conversation was created.
        val conversation = server.state.conversations.values.single()
        assertEquals("k1" to "Where is my order?", conversation.acknowledgementKey to conversation.question)
        val chat = LiveChatUtil.getChatFromConvID("k1")!!
        // The server's chatId, visitorId and wmsChatId must land in chid, visitorid and rchatid,
        // in that order.
        assertEquals(listOf(conversation.chatId, conversation.visitorId, conversation.wmsChatId), listOf(chat.chid, chat.visitorid, chat.rchatid))
        assertEquals(1, chat.status)
        val question = messages("k1", Message.Type.Question).single()
        // The entity stores the status as an enum ordinal, hence .ordinal.
        assertEquals(listOf(conversation.chatId, Message.Status.Sent.ordinal), listOf(question.chatId, question.status))
    }

    @Test
    fun startRefusedByTheServerReportsItsCodeAndLeavesTheChatUnopened() {
        // The department is offline, and the start below is expected to fail with an error code.
        server.state.departments["d1"] = ServerState.Department("d1", "Sales", "offline")
        pendingChat("k1", "Anyone there?")
        val result = start("k1", "d1")
        // error is null on success, so this assertion also fails if the start went through.
        assertEquals(1003, result.error?.code)
        // The local chat still exists (!! would throw otherwise), but no server chat id was
        // written to it.
        assertNull(LiveChatUtil.getChatFromConvID("k1")!!.chid)
        // Operators offline: the question stays delivered, to be left as a message.
        assertEquals(Message.Status.Sent.ordinal, messages("k1", Message.Type.Question).single().status)
    }

    // J8
    @Test
    fun responsesForAQueuedChatACallAndAMissedCallUpdateTheirChats() {
        // Against the busy department, the start leaves the chat at queue position 1.
        server.state.departments["d1"] = ServerState.Department("d1", "Sales", "busy")
        pendingChat("k1", "Where is my order?")
        start("k1", "d1")
        assertEquals(1, LiveChatUtil.getChatFromConvID("k1")!!.queuePosition)

        val callCards = mutableListOf<CallParams>()
        // Only the call-card callback is recorded; the other failure callbacks are ignored.
        val screen = object : ConversationFailureListener {
            override fun onFailure(message: String, reason: String) = Unit
            override fun handleMiniCallCardForChatWithNumber(callParams: CallParams) { callCards += callParams }
            override fun showMessage(message: String) = Unit
            override fun showQueuePosition(resId: Int, position: String, showTimer: Boolean) = Unit
        }
        pendingChat("k2", "Call me")
        runBlocking { repository.sendMessage("k2", "Call me", null, ConversationType.Audio, false, true, null, null, null, null, screen, null) }
        val call = LiveChatUtil.getChatFromConvID("k2")!!
        // getValue throws if no server conversation has the stored chid, so this also checks that
        // chid was saved.
        val callConversation = server.state.conversations.getValue(call.chid)
        // The chat becomes a Call, and the single call card's mediaId is "M" followed by the chat
        // id.
        assertEquals(SalesIQChat.Type.Call to "M${call.chid}", call.type to callCards.single().mediaId)
        assertEquals(1, callConversation.joinedSessions.size)

        pendingChat("k3", "Call me back")
        // Leaving a message as a Call records it on the server as a missed call.
        val left = runBlocking { repository.leaveMessage("k3", "k3", "", "", "Call me back", ConversationInfo.Call) }
        val missed = LiveChatUtil.getChatFromConvID("k3")!!
        assertEquals(missed.chid, left.data!!.conversationId)
        // listOf<Any> lets an Int, an enum and a String be compared in one assertion.
        assertEquals(listOf<Any>(3, SalesIQChat.Type.Call, "missed"), listOf(missed.status, missed.type, server.state.conversations.getValue(missed.chid).status))
        assertTrue(messages("k3", Message.Type.InfoMessage).single().message!!.contains("MISSED_CHAT"))
        assertEquals(Message.Status.Sent.ordinal, messages("k3", Message.Type.Question).single().status)
    }

    // J9
    @Test
    fun refreshDeletesTheChatsTheServerNoLongerHasAndTheirStorage() {
        // Chats k0..k3 get chat ids c0..c3, statuses 2, 3, 1 and 4, and latest times 100..103.
        listOf(2, 3, 1, 4).forEachIndexed { i, status ->
            ChatSyncManager.syncConversation(SalesIQChat("k$i", "c$i", "v$i", 0, status, SalesIQChat.Type.Chat))
            repository.updateLatestConversationTime("c$i", 100L + i)
        }
        // Lists the indexes whose chat is still stored locally.
        fun stored() = (0..3).filter { LiveChatUtil.getChatFromConvID("k$it") != null }
        // The server lists only c1. Index 1 stays because it is listed, index 2 (status 1) stays
        // although unlisted, and indexes 0 and 3 are deleted.
        assertEquals(true, runBlocking { repository.refreshConversations(listOf("c1")) }.data)
        assertEquals(listOf(1, 2), stored())
        // Deleted chats also lose their latest time: 100 and 103 now read 0, while 101 and 102
        // remain.
        assertEquals(listOf(0L, 101L, 102L, 0L), (0..3).map { repository.getLatestConversationTime("c$it").data })
        // No open conversation on the server: every stored chat that is not open goes.
        assertEquals(true, runBlocking { repository.refreshConversations(emptyList()) }.data)
        // Only index 2, the status-1 chat, survives the second refresh, and c1's time is reset
        // too.
        assertEquals(listOf(2), stored())
        assertEquals(0L, repository.getLatestConversationTime("c1").data)
    }

    // J10
    @Test
    fun theOtherCallsDoTheirWork() = runBlocking {
        pendingChat("k1", "Where is my order?")
        start("k1")
        val chatId = LiveChatUtil.getChatFromConvID("k1")!!.chid
        val conversation = server.state.conversations.getValue(chatId)
        assertTrue(repository.joinConversation(chatId, conversation.visitorId).isSuccess)
        assertEquals(1, conversation.joinedSessions.size)
        // A second join of the same conversation fails, and the error message names the visitor
        // id.
        assertEquals("Conversation already joined (ID: ${conversation.visitorId})", repository.joinConversation(chatId, conversation.visitorId).error?.message)
        assertTrue(repository.fetchSessionInfo(chatId).isSuccess)
        // fetchSessionInfo leaves the server conversation with a single transcript email.
        assertEquals(listOf("ann@example.com"), conversation.transcriptEmails)
        assertTrue(repository.submitForm("feedback", mapOf("rating" to 5), mapOf("name" to "Ann")).isSuccess)
        assertEquals("feedback", server.state.forms.single()["content"])
        preferences().edit().putString("user_id", "u1").commit()
        // updateUser sends the profile under the id stored in the user_id preference.
        repository.updateUser(UserInfo("Ann", "ann@example.com", null))
        assertEquals("Ann", server.state.visitors.getValue("u1")["name"])
        pendingChat("k2", "Are you open on Sunday?")
        val left = repository.leaveMessage("k2", "k2", "", "", "Are you open on Sunday?", ConversationInfo.Chat)
        // As with the missed call, a left chat message gets status 3, and its chid is the
        // conversation id the call returned.
        assertEquals(3 to left.data!!.conversationId, LiveChatUtil.getChatFromConvID("k2")!!.let { it.status to it.chid })

        val extras = SalesIQChat.Extras(SalesIQChat.Extras.Attributes("Ann", null, null, mapOf("plan" to "gold")))
        repository.updateChatExtras("k1", 4, 10L, null, extras)
        assertEquals(mapOf("plan" to "gold"), LiveChatUtil.getChatFromConvID("k1")!!.extras.attributes.customSecretFields)
        repository.saveDraft("k1", "half a sentence")
        assertEquals("half a sentence", LiveChatUtil.getChatFromConvID("k1")!!.draft)
        preferences().edit().putString("form", """{"meta":{"inputCard":{"type":"VisitorEmail"}}}""").commit()
        // The stored form's input card asks for the visitor email, so the draft becomes the email
        // given to updateUser.
        repository.saveFormDraft("k1")
        assertEquals("ann@example.com", LiveChatUtil.getChatFromConvID("k1")!!.draft)
        preferences().edit().putString("visitor_name", "Visitor 42").commit()
        // Setting visitor_name does not make this return a value; the result stays null.
        assertEquals(null, repository.getVisitorInputValue(Form.Message.Meta.InputCard.Type.VisitorName).data)
        assertEquals("Where is my order?", repository.getLatestQuestionMessage("k1", "k1")?.content)

        repository.savePreference(PreferenceKey.IsLoggerEnabled, false)
        // The default is true, so reading false proves that savePreference wrote under the key's
        // name.
        assertEquals(false, preferences().getBoolean("IsLoggerEnabled", true))
        assertEquals(true, repository.getBooleanPreference(ContextRequestType.IsCampaignSuggestionsSubscribed, true).data)
        assertEquals("Please wait while we connect you to an operator.", repository.getChatPlaceholder("k1", GetFlowMessageUseCase.MessageType.WaitingMessage).data)
        preferences().edit().putString("waiting_message", "%department% will answer soon").putString("OngoingConversationContextAcknowledgementKey", "k1")
            .putString("OngoingConversationContextAppStatus", "online").commit()
        // With an online ongoing context for k1, the stored template is used and %department%
        // becomes empty: "%department% will answer soon" gives " will answer soon".
        assertEquals(" will answer soon", repository.getChatPlaceholder("k1", GetFlowMessageUseCase.MessageType.WaitingMessage).data)
        // A different key leaves the context alone; only k1's key removes every
        // OngoingConversationContext entry.
        repository.clearOngoingConversationContext("other")
        assertTrue(preferences().contains("OngoingConversationContextAppStatus"))
        repository.clearOngoingConversationContext("k1")
        assertTrue(preferences().all.keys.none { it.startsWith("OngoingConversationContext") })
    }
}
