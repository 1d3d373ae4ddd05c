/*
 * Robolectric tests of PreChatFormFragment, hosted over a plain AppCompatActivity that listens for
 * the chat fragment result. Each test sets department statuses on the test server and seeds local
 * chats and question messages, then submits the form. It then checks four things: what the server
 * recorded, whether the local chat and its question remain, what the fragment result carries, and
 * which chat listener events or ChatRepository states appear. The open helper replaces controller
 * and form, so later helpers act on the newest form. results and chatEvents keep collecting across
 * every form opened in a test.
 */
package app.chat.forms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.channels.ChannelType
import app.channels.ChatStatusManager
import app.config.SdkConfig
import app.conversation.ConversationRepository
import app.database.ConversationsDatabase
import app.wms.connection.WmsConnector
import app.messages.MessagesRepository
import chatserver.ServerState
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.SubmitChatCoroutine
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil
import form.ChatErrorCause
import form.FormTypeHolder
import java.net.ServerSocket
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.ConversationInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.LiveChatModule
import repository.ChatRepository
import status.AppStatus

@RunWith(RobolectricTestRunner::class)
class PreChatFormFragmentTest {
    @get:Rule
    val module = LiveChatModule()
    private val server get() = module.server
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var form: PreChatFormFragment
    private val results = mutableListOf<Bundle>()
    private val chatEvents = mutableListOf<String>()

    @After
    fun tearDown() {
        // listenToChats sets the shared static listener; clearing it stops later tests from adding
        // to this instance's list.
        LiveChatUtil.chatListener = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Pumps the main looper until [done] holds. */
    private fun await(done: () -> Boolean) {
        // The deadline is ten seconds of wall time; past it, check throws IllegalStateException
        // "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass idles the main looper, then sleeps 10 ms so background work can move on
            // before the condition is checked again.
            idle()
            Thread.sleep(10)
        }
    }

    /** The form, opened over an activity the way ReopenChatCoroutine opens it. */
    private fun open(vararg arguments: Pair<String, Any>) {
        // Each call builds a new activity, so earlier forms and their activities are left behind.
        // The listener uses the activity as lifecycle owner and appends every result it gets to
        // results.
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val manager = controller.get().supportFragmentManager
        manager.setFragmentResultListener("chat_fragment_result_listener", controller.get()) { _, result -> results += result }
        form = PreChatFormFragment()
        // Booleans are stored as booleans; any other value is cast to String, so other types throw
        // ClassCastException.
        form.arguments = Bundle().apply { arguments.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value as String) } }
        // Added over the activity's content with a back-stack entry; the idle commits the
        // transaction and creates the form's view.
        manager.beginTransaction().add(android.R.id.content, form).addToBackStack(null).commit()
        idle()
    }

    private fun submit(question: String? = null) {
        // With no question, the field keeps whatever the form put there, for example from a
        // question argument.
        question?.let { form.requireView().findViewById<EditText>(R.id.pre_chat_question).setText(it) }
        form.requireView().findViewById<View>(R.id.pre_chat_submit).performClick()
    }

    /**
     * True once the activity's fragment manager holds no fragments, that is, after the form
     * removed itself.
     */
    private val closed get() = controller.get().supportFragmentManager.fragments.isEmpty()

    private fun progress() = form.requireView().findViewById<View>(R.id.pre_chat_progress).visibility

    /**
     * The visitor id defaults to null. The department becomes the chat's deptid, and null means
     * the chat has none.
     */
    private fun chat(key: String, chid: String?, department: String?, visitorId: String? = null) =
        ChatSyncManager.syncConversation(SalesIQChat(key, chid, visitorId, 0, 1, SalesIQChat.Type.Chat).apply { deptid = department })

    private fun department(id: String, status: String) {
        server.state.departments[id] = ServerState.Department(id, "Sales", status)
    }

    /**
     * Takes the first emission of the Question messages for the key, passing the key as both
     * arguments; `!!` fails if there is no data.
     */
    private fun questions(key: String) = runBlocking { MessagesRepository.getInstance(module.application).getMessages(key, key, Message.Type.Question).data!!.first() }

    private fun question(key: String, chid: String?, text: String) =
        SyncMessageUseCase(module.application)(Message(key, chid, "m-$key", "u-$key", Message.Type.Question, Message.Status.Sent, text, 1L))

    /**
     * single throws unless exactly one server conversation carries the key.
     */
    private fun conversation(key: String) = server.state.conversations.values.single { it.acknowledgementKey == key }

    /** The visitor's socket session, which leaving a message needs. */
    private fun connect() = runBlocking { WmsConnector.connect() }

    private fun listenToChats() {
        // Records each event as "<event> <convID>", for example "CHAT_MISSED k3".
        LiveChatUtil.chatListener = { event, chat -> chatEvents += "$event ${chat?.convID}" }
    }

    // J11
    @Test
    fun submittingStartsTheChatAndSyncsTheBrandStatusOfAMissedOne() {
        // Without a department nothing is sent and the loader is cleared.
        chat("k2", "temp_chid", null)
        open("acknowledgement_key" to "k2")
        submit("Hello?")
        // One idle is enough here, since no server call is made.
        idle()
        assertEquals(View.GONE, progress())

        department("d1", "away")
        chat("k1", "temp_chid", "d1")
        open("acknowledgement_key" to "k1")
        submit("Where is my order?")
        await { results.isNotEmpty() }
        // The server records the typed text as the conversation's question.
        assertEquals("Where is my order?", conversation("k1").question)
        // The result carries the server's chat id and the acknowledgement key.
        assertEquals(listOf(conversation("k1").chatId, "k1"), listOf(results.single().getString("chid"), results.single().getString("acknowledgement_key")))
        // Operators away: the chat was missed at once, so the channel and the brand status are synced.
        await { form.viewModel.syncBrandStatusUseCase.status(ChannelType.Chat) == AppStatus.Offline }
        assertEquals(listOf(ChannelType.Chat), ChatStatusManager.availableChannels)
        // The earlier submit without a department created no server conversation.
        assertEquals(1, server.state.conversations.size)
    }

    @Test
    fun aFailedStartTakesItsErrorPath() {
        listenToChats()
        department("d1", "offline")
        // An error but offline or network: the question is marked failed and the loader cleared.
        chat("k1", null, "d1", visitorId = "v1")
        // This question is stored as Sent; the failure case checks its stored status against the
        // Failure ordinal.
        question("k1", null, "Again?")
        open("acknowledgement_key" to "k1")
        submit()
        await { questions("k1").single().status == Message.Status.Failure.ordinal }
        assertEquals(View.GONE, progress())

        // No answer from the server: the chat goes and the form idles, still open.
        SdkConfig.serverUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        chat("k2", "temp_chid", "d1")
        open("acknowledgement_key" to "k2")
        submit("Hello?")
        await { LiveChatUtil.getChatFromConvID("k2") == null }
        await { progress() == View.GONE }
        // A form that got no answer sends no result.
        assertTrue(results.isEmpty())
        // Its loader pause runs out here, not in a later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        // Offline: the chat goes, and its question is left as a missed conversation.
        SdkConfig.serverUrl = "http://127.0.0.1:${server.httpPort()}"
        chat("k3", "temp_chid", "d1")
        open("acknowledgement_key" to "k3")
        submit("Anyone there?")
        await { results.isNotEmpty() }
        // The offline department makes the server mark the conversation missed. The listener's
        // only event comes from this case, since the earlier ones fired none.
        assertEquals("missed", conversation("k3").status)
        assertEquals(conversation("k3").chatId, results.single().getString("chid"))
        assertEquals(listOf("CHAT_MISSED k3"), chatEvents)
    }

    @Test
    fun theReopenFormSendsTheQuestionIntoItsConversation() {
        department("d1", "online")
        chat("k1", null, "d1")
        question("k1", null, "First")
        connect()
        runBlocking {
            // Creates the conversation on the server and gives the local chat its chat id, which
            // the reopen form then receives.
            ConversationRepository.getInstance(module.application).leaveMessage("k1", "k1", "d1", "", "First", ConversationInfo.Chat)
        }
        val chid = LiveChatUtil.getChatFromConvID("k1")!!.chid
        open("chid" to chid, "acknowledgement_key" to "k1", "question" to "Still there?", "is_reopen_chat_form" to true)
        // No text is typed, so the form sends its question argument.
        submit()
        await { results.isNotEmpty() }
        // The server now holds the reopen question as the conversation's only message, and the
        // conversation is open.
        assertEquals(listOf("Still there?"), conversation("k1").messages)
        assertEquals("open", conversation("k1").status)
        assertTrue(ChatRepository.chatStates.value["k1"] is FormTypeHolder.Chat)

        // Operators gone: the form is dismissed and the chat window gets the error.
        department("d1", "offline")
        // Same reopen arguments, but the department is now offline.
        open("chid" to chid, "acknowledgement_key" to "k1", "question" to "Hello?", "is_reopen_chat_form" to true)
        submit()
        await { closed && ChatRepository.chatStates.value["k1"] is FormTypeHolder.Error }
        // The error is stored under the conversation key with the API code and text the server
        // refused with.
        assertEquals(FormTypeHolder.Error(ChatErrorCause.Api(1003, "Operators are offline")), ChatRepository.chatStates.value["k1"])
        // Still one result: the refused reopen dismissed the form without sending one.
        assertEquals(1, results.size)

        // A chat known by its chat id alone, with no conversation id yet, loads the same way.
        department("d1", "online")
        // Clears the conversation id in the local store, so the chat is known only by its chat id.
        ConversationsDatabase.getInstance(module.application).writableDatabase.execSQL("UPDATE SIQ_CONVERSATIONS SET CONVID = NULL WHERE CONVID = 'k1'")
        open("chid" to chid, "question" to "Anyone?", "is_reopen_chat_form" to true)
        submit()
        await { results.size == 2 }
        assertEquals(chid, results.last().getString("chid"))
        // With no conversation id, the chat state is stored under the chat id.
        assertTrue(ChatRepository.chatStates.value[chid] is FormTypeHolder.Chat)
    }

    // J12
    @Test
    fun leavingTheQuestionAsMissedReportsAndOpensIt() {
        listenToChats()
        val broadcasts = mutableListOf<Intent>()
        // Collects every local broadcast with this action, so the test can find the one the missed
        // conversation sends.
        LocalBroadcastManager.getInstance(module.application).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent
            }
        }, IntentFilter("receivelivechat"))
        connect()
        // The app status preference is set to Offline before submitting.
        module.preferences().edit().putString("Chat_app_status", "Offline").commit()
        chat("k1", "temp_chid", "d1")
        open("acknowledgement_key" to "k1")
        submit("Call me back")
        await { results.isNotEmpty() }
        val chatId = conversation("k1").chatId
        assertEquals("missed", conversation("k1").status)
        assertEquals(listOf("CHAT_MISSED k1"), chatEvents)
        assertEquals(chatId, results.single().getString("chid"))
        await { broadcasts.any { it.getStringExtra("message") == "refreshchat" } }
        val opened = broadcasts.single { it.getStringExtra("message") == "refreshchat" }
        // The refreshchat broadcast names the new chat id and the conversation key, and sets
        // offlinecase.
        assertEquals(listOf<Any?>(chatId, "k1", true), listOf(opened.getStringExtra("chid"), opened.getStringExtra("conversation_id"), opened.getBooleanExtra("offlinecase", false)))
    }

    @Test
    fun aRefusedMissedConversationTakesItsBranchByKind() {
        // A closed department refuses the missed conversation, and the next two cases show what
        // each kind of conversation does with that.
        department("d1", "closed")
        connect()
        module.preferences().edit().putString("Chat_app_status", "Offline").commit()
        // A chat: the local conversation is deleted and the form finishes.
        chat("k1", "temp_chid", "d1")
        open("acknowledgement_key" to "k1")
        submit("Hi")
        await { closed }
        assertNull(LiveChatUtil.getChatFromConvID("k1"))
        // The chat case removes the local chat and closes the form without a result.
        assertTrue(results.isEmpty())
        // A call: only its question card is dropped.
        chat("k2", "c2", "d1")
        question("k2", "c2", "Call me")
        val viewModel = form.viewModel
        // Runs the submit step directly for a call conversation, using the last form's view model.
        runBlocking { SubmitChatCoroutine(LiveChatUtil.getChatFromConvID("k2")!!, null, viewModel, ConversationInfo.Call, null, module.application).run() }
        assertTrue(questions("k2").isEmpty())
        // The call keeps its local chat and chat id; only the question card is gone.
        assertEquals("c2", LiveChatUtil.getChatFromConvID("k2")!!.chid)
    }

    // J13
    @Test
    fun uiEventsReachTheScreenOnlyWhileItIsStarted() {
        open()
        val error = { form.requireView().findViewById<TextView>(R.id.pre_chat_error).text.toString() }
        // Emitted while the form is started, so the error text shows at once.
        form.viewModel.events.tryEmit(UiEvent.ShowError("first"))
        idle()
        assertEquals("first", error())
        controller.pause().stop()
        // Emitted while stopped; after restart the text is still "first", so this event never
        // reached the screen.
        form.viewModel.events.tryEmit(UiEvent.ShowError("second"))
        controller.start().resume()
        idle()
        assertEquals("first", error())

        form.viewModel.events.tryEmit(UiEvent.Idle)
        idle()
        assertEquals(View.GONE, progress())
        // idleFor advances the looper's virtual clock. After Idle the loader stays hidden for five
        // seconds and shows again before six.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, progress())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, progress())
    }

    // J34
    @Test
    fun openingTheScreenAppliesTheConfiguredLanguage() {
        // The system and default locales are saved: the blank language expects the system locale,
        // and finally restores the default.
        val system = Resources.getSystem().configuration.locales[0]
        val default = Locale.getDefault()
        try {
            // The language "id" expects Locale("in"), and a blank value falls back to the system
            // locale. Only "ar" expects right-to-left layout.
            for ((language, locale) in listOf("zh_TW" to Locale("zh", "TW"), "id" to Locale("in"), " " to system, "ar" to Locale("ar"))) {
                module.preferences().edit().putString("language", language).commit()
                open()
                val configuration = form.resources.configuration
                assertEquals(locale, configuration.locales[0])
                assertEquals(if (language == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR, configuration.layoutDirection)
            }
        } finally {
            Locale.setDefault(default)
        }
    }
}
