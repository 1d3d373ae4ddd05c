/*
 * Robolectric tests that drive the chat window through the LiveChatModule rule. Each test seeds
 * conversations and messages into the local store and opens a ChatFragment. It then acts on the
 * window through local broadcasts, view-model events, socket messages from a simulated operator or
 * typed text. Finally it polls until the window, the database or the test server's recorded state
 * shows the change. Several tests chain many steps on one fragment, so each step starts from the
 * state the previous one left.
 */
package app.chat

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.errors.ChatErrorCode
import app.database.ConversationsDatabase
import app.messages.MessagesRepository
import app.wms.connection.WmsConnector
import chatserver.ServerState
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel.ChatError
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel.UiEvent
import com.zoho.livechat.android.modules.messages.ui.viewmodels.updateMessageProgress
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.job
import messages.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.WaitingChatStore
import testsupport.LiveChatModule

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    @get:Rule
    val module = LiveChatModule()
    /**
     * Read through getters, so the helpers use the application and server of the rule instance
     * running the current test.
     */
    private val application get() = module.application
    private val server get() = module.server
    /**
     * Both ids default to null; extras runs on the launch intent, so a test can add to it before
     * the window opens.
     */
    private fun open(chid: String? = null, convId: String? = null, extras: Intent.() -> Unit = {}) = module.openChatWindow(chid, convId, extras)
    private fun waitUntil(step: Long = 0, condition: () -> Boolean) = module.waitUntil(step, condition)

    /** Stores conversation [key] (chat [chid]) with [messages] (text to time). */
    private fun store(key: String, chid: String?, vararg messages: Pair<String, Long>, setUp: SalesIQChat.() -> Unit = {}) {
        // The chat record gets the visitor id "V"+chid and the rchatid "W"+chid, and setUp runs
        // last, so it can override either. Later steps address chat LD1 as "WLD1" in typing
        // broadcasts and expect visitor "VLD1" in a translation consent; both come from these
        // prefixes. With chid null the visitor id is null.
        ChatSyncManager.syncConversation(SalesIQChat(key, chid, chid?.let { "V$it" }, 0, 2, SalesIQChat.Type.Chat).apply { rchatid = "W$chid" }.apply(setUp))
        messages.forEach { (text, time) ->
            val message = Message(key, chid, null, "$key-$time", Message.Type.Text, Message.Status.Sent, text, time)
            MessagesRepository.getInstance(application).saveMessage(MessageMapper.toEntity(message, Gson(), ""))
        }
    }

    /**
     * Changes columns the helpers do not set, such as unread count, department name and status,
     * straight in the writable database.
     */
    private fun sql(statement: String) = ConversationsDatabase.getInstance(application).writableDatabase.execSQL(statement)

    /**
     * Lists the adapter's messages in display order, newest first. The `!!` fails the test if the
     * fragment has no adapter yet.
     */
    private fun listed(fragment: ChatFragment) = fragment.adapter!!.messages.map { it.content }

    private fun broadcast(message: String, extras: Intent.() -> Unit = {}) {
        // LocalBroadcastManager delivers through the main looper, so idling it next makes the
        // window's receiver run before the caller asserts.
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("receivelivechat").putExtra("message", message).apply(extras))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets the text, then clicks send. Callers wait for the field to clear, which shows the send
     * went through.
     */
    private fun send(fragment: ChatFragment, text: String) {
        fragment.chatViewHolder.msgEditText.setText(text)
        fragment.chatViewHolder.sendButton.performClick()
    }

    private fun accept(fragment: ChatFragment) {
        // Throws if the fragment has no current dialog. The idle lets the work posted by the click
        // run before the next assertion.
        fragment.alertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // J14
    @Test
    fun openingAStoredConversationListsItsMessagesAndMarksItRead() {
        // Stored out of time order (1, 3, 2); the assertion below expects newest first, so the
        // times 3, 2, 1 decide the order.
        store("k1", "LD1", "Hello" to 1L, "Where is my order?" to 3L, "Hi, Ann" to 2L)
        store("k2", "LD2")
        // Sets every conversation's unread count to 3, so a drop to 0 shows that opening the
        // window marked it read.
        sql("UPDATE SIQ_CONVERSATIONS SET UNREAD_COUNT = 3")
        // Reads the first row of the result. The chat id is pasted into the SQL as it stands.
        fun unread(chid: String) = ChatSyncManager.executeRawQuery("SELECT UNREAD_COUNT FROM SIQ_CONVERSATIONS WHERE CHATID = '$chid'").use { it.moveToFirst(); it.getInt(0) }

        val fragment = open(chid = "LD1")
        waitUntil { listed(fragment).size == 3 && unread("LD1") == 0 }
        assertEquals(listOf("Where is my order?", "Hi, Ann", "Hello"), listed(fragment))

        // While the visitor still has to consent to chat, the chat stays unread.
        module.preferences().edit().putBoolean("chat_gdpr_consent_required", true).commit()
        open(chid = "LD2")
        // This step checks that nothing changes, so polling has nothing to wait for; a fixed pause
        // gives the window time to act before the count is checked.
        Thread.sleep(100)
        assertEquals(3, unread("LD2"))

        // A form waits for an answer in this triggered chat: its question is listed.
        module.preferences().edit().putString("form", """{"conversationId":"k3"}""").commit()
        store("k3", "LD3") { setTriggeredChat(true); question = "Can I pay by card?" }
        val triggered = open(chid = "LD3")
        waitUntil { listed(triggered) == listOf("Can I pay by card?") }

        // The window keeps its title when its chat shows before the activity has finished starting.
        val starting = Robolectric.buildActivity(ChatActivity::class.java, Intent(application, ChatActivity::class.java).putExtra("chid", "LD1")).create().start()
        val window = starting.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as ChatFragment
        waitUntil { window.chat != null }
        starting.postCreate(null).resume()
        assertEquals("Chat", window.chatViewHolder.toolbar.title)
    }

    // J15
    @Test
    fun theLiveChatBroadcastsChangeTheWindow() {
        store("k1", "LD1")
        store("k2", "LD2", "Hi, I am the bot" to 5L)
        // Opened with the conversation id only, the window follows its chat's id, LD1.
        val fragment = open(convId = "k1")
        val holder = fragment.chatViewHolder

        broadcast("ontyping") { putExtra("chid", "WLD1").putExtra("typing", true) }
        assertEquals("typing…", holder.toolbar.subtitle)
        broadcast("ontyping") { putExtra("chid", "WLD1").putExtra("typing", false) }
        assertEquals(null, holder.toolbar.subtitle)

        // The department name changes only in the database; refreshchatlist makes the window
        // reread it into the title.
        sql("UPDATE SIQ_CONVERSATIONS SET DEPTNAME = 'Sales' WHERE CHATID = 'LD1'")
        broadcast("refreshchatlist")
        waitUntil { holder.toolbar.title == "Sales" }

        broadcast("refreshchat") { putExtra("chid", "LD1").putExtra("sentmail", true) }
        waitUntil { ShadowToast.getTextOfLatestToast() == application.getString(R.string.mail_sent_message) }

        // Translation consent in mandatory mode: accepting tells the server.
        module.preferences().edit().putInt("google_translate_consent_config", 2).putString("google_translate_consent_policy_url", "https://example.com/p").commit()
        broadcast("refreshchat") { putExtra("chid", "LD1").putExtra("istranslated", true).putExtra("lang", "fr") }
        waitUntil { fragment.alertDialog?.isShowing == true }
        assertEquals("Decline", fragment.alertDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        accept(fragment)
        waitUntil { server.state.translationConsents.isNotEmpty() }
        // The recorded consent carries the visitor id "VLD1" from store's prefix, the broadcast's
        // language and the acceptance.
        assertEquals(mapOf("visitorId" to "VLD1", "language" to "fr", "accepted" to true), server.state.translationConsents.single())

        // The start time is now and the length is "600". The broadcast helper idles the looper, so
        // the timer is visible right after the call.
        broadcast("chattimerstart") { putExtra("chid", "LD1").putExtra("endtimerstart", "${System.currentTimeMillis()}").putExtra("endtimertime", "600") }
        assertEquals(View.VISIBLE, holder.timerLayout.visibility)
        broadcast("endchattimer") { putExtra("chat_id", "LD1") }
        // The timer's reloads of LD1 finish before the next broadcast, so none lands after it.
        waitUntil { holder.timerLayout.visibility == View.GONE && fragment.lifecycleScope.coroutineContext.job.children.none() }

        broadcast("triggered_chat") { putExtra("has_to_wait", true).putExtra("bot_id", "b1").putExtra("bot_name", "Zia") }
        // The waiting details are stored under the window's conversation k1, with the broadcast's
        // bot id and name and false as the third field.
        assertEquals(WaitingChatDetails("b1", "Zia", false), WaitingChatStore.getWaitingChat("k1"))
        // Force-loading with acknowledgement key k2 moves the window to chat LD2 and its stored
        // bot message.
        broadcast("triggered_chat") { putExtra("must_force_load_triggered_chat", true).putExtra("acknowledgement_key", "k2") }
        waitUntil { listed(fragment) == listOf("Hi, I am the bot") }
        assertEquals("LD2", fragment.chat?.chid)

        val events = mutableListOf<String>()
        LiveChatUtil.chatListener = { event, _ -> events += event }
        // Status 4 is set in the database before the endchat broadcast; the window then reports
        // CHAT_CLOSED and hides the input area.
        sql("UPDATE SIQ_CONVERSATIONS SET STATUS = 4 WHERE CHATID = 'LD2'")
        broadcast("refreshchat") { putExtra("chid", "LD2").putExtra("endchat", true) }
        waitUntil { events == listOf("CHAT_CLOSED") }
        assertEquals(View.GONE, holder.inputContainer.visibility)
        // A closed chat ignores the rest, "closeui" too.
        broadcast("closeui")
        assertFalse(fragment.requireActivity().isFinishing)

        broadcast("validate_conversation_for_deletion") { putExtra("is_expired", true) }
        waitUntil { fragment.alertDialog?.isShowing == true }
        accept(fragment)
        // Accepting the expired-conversation dialog finishes the activity, even though the chat is
        // closed.
        assertTrue(fragment.requireActivity().isFinishing)

        val other = open(chid = "LD1")
        // A window on the open chat LD1 does finish on closeui, unlike the closed one above.
        broadcast("closeui")
        assertTrue(other.requireActivity().isFinishing)
    }

    // J16
    @Test
    fun typedTextIsListedAndHeldByTheServer() {
        // No conversation k1 is stored. The first send gets a chat id from the server and clears
        // the field.
        val fragment = open(convId = "k1")
        send(fragment, "Where is my order?")
        waitUntil { fragment.chat?.chid != null && fragment.chatViewHolder.msgEditText.text.isEmpty() }
        val conversation = server.state.conversations.getValue(fragment.chat!!.chid)
        // The server keeps the first text as the conversation's question, together with
        // acknowledgement key k1.
        assertEquals("k1" to "Where is my order?", conversation.acknowledgementKey to conversation.question)

        send(fragment, "It is order 42")
        // Later texts go to the conversation's message list, not the question, and the window
        // lists both, newest first.
        waitUntil { conversation.messages == listOf("It is order 42") }
        waitUntil { listed(fragment) == listOf("It is order 42", "Where is my order?") }
    }

    // J5, J15: a second member of the chat, an operator, writes and types over the chat socket.
    @Test
    fun anOperatorsTextAndTypingReachTheOpenWindow() {
        val fragment = open(convId = "k1")
        send(fragment, "Where is my order?")
        waitUntil { fragment.chat?.chid != null && fragment.chatViewHolder.msgEditText.text.isEmpty() }
        val chid = fragment.chat!!.chid
        send(fragment, "It is order 42")
        // Waiting until the server holds the second text means the operator joins a conversation
        // that already exists there.
        waitUntil { server.state.conversations.getValue(chid).messages.isNotEmpty() }

        // Acts as a second member of the chat on the socket: it joins first, then sends a text
        // with its own message id.
        val operator = module.Operator(chid)
        operator.send(MessageType.WM_JOIN)
        operator.send(MessageType.WM_TXT_MSG, "msg" to "It ships today", "msgid" to "m1")
        waitUntil { listed(fragment).firstOrNull() == "It ships today" }
        // The typing notice names the chat by chid, WmsConnector.CHAT_TYPE and "operator", joined
        // with colons.
        operator.send(MessageType.WM_NFY_TYPING, "oc" to "$chid:${WmsConnector.CHAT_TYPE}:operator")
        waitUntil { fragment.chatViewHolder.toolbar.subtitle == "typing…" }
    }

    @Test
    fun aFailedSendKeepsTheTextAndAFormAnswerFillsTheInput() {
        // Department d1 is offline on the server, and k1 is stored with no chat id but with that
        // department.
        server.state.departments["d1"] = ServerState.Department("d1", "Sales", "offline")
        store("k1", null) { deptid = "d1" }
        val refused = open(convId = "k1")
        send(refused, "Anyone there?")
        // The server's refusal shows as a toast, and the typed text stays in the field.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Operators are offline" }
        assertEquals("Anyone there?", refused.chatViewHolder.msgEditText.text.toString())

        // The answer to the form waiting in conversation k2 brings its department into the field.
        module.preferences().edit().putString("form", """{"conversationId":"k2"}""").commit()
        store("k2", null) { departmentName = "Support" }
        val fragment = open(convId = "k2")
        send(fragment, "Ann")
        waitUntil { fragment.chatViewHolder.msgEditText.text.toString() == "Support" }
        waitUntil { listed(fragment).containsAll(listOf("Ann", "Department: Support")) }
    }

    // J19
    @Test
    fun viewModelEventsReachTheWindow() {
        store("k1", "LD1")
        val fragment = open(chid = "LD1")
        val viewModel = fragment.chatViewModel

        // Restricting multiple chats disables the text field.
        viewModel.emit(UiEvent.MultipleChatRestricted(true))
        waitUntil { !fragment.chatViewHolder.msgEditText.isEnabled }

        val last = Message("k1", "LD1", "m9", "u9", Message.Type.Text, Message.Status.Sent, "Bye", 9L)
        viewModel.emit(UiEvent.LastOperatorMessageReceived(last))
        // The event's message becomes the chat's lastMessage.
        waitUntil { fragment.chat?.lastMessage == last }

        // A failed transcript with the invalid-conversation error code shows a dialog and sets the
        // chat's status to 4. Accepting the dialog finishes the activity.
        viewModel.emit(UiEvent.MailTranscriptComplete(false, ChatError(ChatErrorCode.INVALID_CONVERSATION_ID.code, null)))
        waitUntil { fragment.alertDialog?.isShowing == true }
        assertEquals(4, fragment.chat?.status)
        accept(fragment)
        assertTrue(fragment.requireActivity().isFinishing)
    }

    // J23
    @Test
    fun theComposeAreaAndTheRowsFollowTheirState() {
        store("k1", "LD1", "first" to 1L, "second" to 2L)
        val fragment = open(chid = "LD1")
        val holder = fragment.chatViewHolder
        waitUntil { listed(fragment) == listOf("second", "first") }

        // While the field holds text the input container is gone; clearing the field shows it
        // again.
        holder.msgEditText.setText("Hel")
        waitUntil { holder.inputContainer.visibility == View.GONE }
        holder.msgEditText.setText("")
        waitUntil { holder.inputContainer.visibility == View.VISIBLE }

        fragment.chatViewModel.originalMessageContent.value = "first"
        // Index 1 is the older message "first". Setting it as the message being edited puts its
        // text into the field.
        fragment.chatViewModel.currentEditMessage.value = fragment.adapter!!.messages[1]
        waitUntil { holder.msgEditText.text.toString() == "first" }

        // "k1-1" is the id store gave "first". The progress shows on that row at adapter position
        // 1, once that row is laid out.
        fragment.chatViewModel.updateMessageProgress(listOf(MessageProgress("k1-1", 40)))
        waitUntil {
            val row = holder.containerView.findViewHolderForAdapterPosition(1)?.itemView
            row?.findViewById<ProgressBar>(R.id.siq_message_progress)?.progress == 40
        }
    }
}
