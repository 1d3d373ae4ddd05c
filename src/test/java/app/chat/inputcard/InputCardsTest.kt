package app.chat.inputcard

import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatFragment
import app.clock.ChatClock
import app.database.ConversationsDatabase
import app.messages.MessagesRepository
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.data.repository.mapper.a_2
import com.zoho.livechat.android.modules.messages.domain.entities.ExtrasType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.InputCard
import java.io.File
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.LiveChatModule
import util.UploadManager

@RunWith(RobolectricTestRunner::class)
class InputCardsTest {
    @get:Rule
    val module = LiveChatModule()
    private val server get() = module.server
    private fun waitUntil(condition: () -> Boolean) = module.waitUntil(condition = condition)

    /** The window of a conversation the visitor opened on the chat server with a first message, taken by the bot. */
    private fun openChat(): ChatFragment {
        val fragment = module.openChatWindow(convId = "k1")
        fragment.chatViewHolder.msgEditText.setText("Hi")
        fragment.chatViewHolder.sendButton.performClick()
        waitUntil { fragment.chat?.chid != null && fragment.chatViewHolder.msgEditText.text.isEmpty() }
        // The bot takes the chat.
        val chid = fragment.chat!!.chid
        ConversationsDatabase.getInstance(module.application).writableDatabase.execSQL("UPDATE SIQ_CONVERSATIONS SET STATUS = 2 WHERE CHATID = '$chid'")
        LocalBroadcastManager.getInstance(module.application).sendBroadcast(Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chid))
        waitUntil { fragment.chat?.status == 2 }
        return fragment
    }

    /** Stores [message] as the chat's newest and gives its row once the list shows it. */
    private fun row(fragment: ChatFragment, message: Message): BaseChatViewHolder {
        Thread.sleep(2)
        MessagesRepository.getInstance(module.application).saveMessage(a_2.a(message, Gson(), fragment.chat!!.visitorid))
        var row: BaseChatViewHolder? = null
        waitUntil {
            row = fragment.chatViewHolder.containerView.findViewHolderForAdapterPosition(0) as? BaseChatViewHolder
            row?.message?.uniqueID == message.uniqueID
        }
        return row!!
    }

    private fun card(fragment: ChatFragment, type: Message.g_2, inputCard: InputCard): BaseChatViewHolder {
        val chat = fragment.chat!!
        val id = "c${ChatClock.now()}"
        return row(fragment, Message(chat.convID, chat.chid, id, id, type, Message.f_2.Sent, "Tell us", ChatClock.now(), meta = Message.Meta(inputCard = inputCard), sender = "bot"))
    }

    /** The last text the server got in the chat, with the value of the card answer it carried. */
    private fun lastAnswer(fragment: ChatFragment): Pair<String?, String?> {
        val conversation = server.state.conversations.getValue(fragment.chat!!.chid)
        val meta = conversation.cardAnswers.lastOrNull()?.let { Gson().fromJson(it, Message.Meta::class.java) }
        return conversation.messages.lastOrNull() to meta?.inputCard?.value
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    // J27
    @Test
    fun nameEmailAndPasswordCardsValidateAndSubmit() {
        val fragment = openChat()
        val name = card(fragment, Message.g_2.WidgetInputName, InputCard(error = listOf("Tell us your name"))).itemView
        name.click(R.id.A2)
        assertEquals("Tell us your name", name.text(R.id.p2))
        name.findViewById<EditText>(R.id.q2).setText("  Ann ")
        name.click(R.id.A2)
        waitUntil { lastAnswer(fragment) == ("Ann" to "Ann") }

        val email = card(fragment, Message.g_2.WidgetInputEmail, InputCard()).itemView
        email.findViewById<EditText>(R.id.n2).setText("ann@")
        email.click(R.id.A2)
        assertEquals(View.VISIBLE to "l1", email.findViewById<View>(R.id.p2).visibility to email.text(R.id.p2))
        email.findViewById<EditText>(R.id.n2).setText("ann@example.com")
        email.click(R.id.A2)
        waitUntil { lastAnswer(fragment) == ("ann@example.com" to "ann@example.com") }

        val password = card(fragment, Message.g_2.WidgetInputPassword, InputCard()).itemView
        val field = password.findViewById<EditText>(R.id.s2)
        password.click(R.id.R1)
        assertEquals("U1", password.text(R.id.p2))
        password.click(R.id.v2)
        assertEquals(null, field.transformationMethod)
        password.click(R.id.v2)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        field.setText("s3cret")
        password.click(R.id.R1)
        waitUntil { lastAnswer(fragment) == ("********" to "s3cret") }
    }

    // J28
    @Test
    fun dropdownCardSearchesChoosesWithinItsLimitsAndSubmits() {
        val fragment = openChat()
        val options = JsonParser.parseString("""[{"label":"Red","value":"r"},{"label":"Blue","value":"b"},{"label":"Green","value":"g"}]""")
        fun open(card: DropdownInputViewHolder): View {
            card.itemView.click(R.id.b2)
            return ShadowDialog.getLatestDialog().window!!.decorView
        }
        fun View.pick(index: Int) {
            val list = findViewById<RecyclerView>(R.id.s4)
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 800, 800)
            list.findViewHolderForAdapterPosition(index)!!.itemView.click(R.id.J4)
        }

        val single = card(fragment, Message.g_2.WidgetInputDropdown, InputCard(options = options)) as DropdownInputViewHolder
        var dialog = open(single)
        dialog.pick(0)
        dialog.pick(1)
        assertEquals(listOf("Blue"), single.selectedValues.map { (it as Message.RespondedMessage.Value).label })
        dialog.click(R.id.r4)
        assertTrue(single.selectedValues.isEmpty())

        val multiple = card(fragment, Message.g_2.WidgetInputDropdown, InputCard(options = options, isMultiple = true, maximumSelection = 2, minimumSelection = 2)) as DropdownInputViewHolder
        dialog = open(multiple)
        val search = dialog.findViewById<EditText>(R.id.t4)
        search.setText("bL")
        assertEquals(1, multiple.optionAdapter.itemCount)
        search.setText("purple")
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.H4).visibility)
        search.setText("")
        assertEquals(3, multiple.optionAdapter.itemCount)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.H4).visibility)

        dialog.click(R.id.v4)
        assertEquals("l2 2", ShadowToast.getTextOfLatestToast())
        dialog.pick(0)
        ShadowToast.reset()
        dialog.click(R.id.v4)
        assertEquals("l2 2", ShadowToast.getTextOfLatestToast())
        dialog.pick(1)
        dialog.pick(2)
        assertEquals("h2" to 2, ShadowToast.getTextOfLatestToast() to multiple.selectedValues.size)
        dialog.click(R.id.v4)
        waitUntil { lastAnswer(fragment) == ("Red, Blue" to """[{"value":"r","label":"Red"},{"value":"b","label":"Blue"}]""") }
    }

    // J29
    @Test
    fun attachmentRowDownloadsOpensAndRetries() {
        val fragment = openChat()
        val chat = fragment.chat!!
        val bytes = ByteArray(40_000) { it.toByte() }
        server.state.files["https://files.example/report.pdf"] = bytes
        // Each change of the download's progress, as it happens.
        val percents = Collections.synchronizedList(mutableListOf<Int>())
        val progress = CoroutineScope(Dispatchers.Unconfined).launch { UploadManager.getInstance().progress.collect { it["m-f"]?.let(percents::add) } }
        val attachment = Message.Attachment("report.pdf", size = bytes.size.toLong(), url = "https://files.example/report.pdf")
        val incoming = row(fragment, Message(chat.convID, chat.chid, "m-f", "u-f", Message.g_2.File, Message.f_2.Sent, null, ChatClock.now(), attachment = attachment, sender = "operator"))
        assertEquals("report.pdf" to "39.1 KB", incoming.itemView.text(R.id.D0) to incoming.itemView.text(R.id.F0))
        incoming.itemView.click(R.id.U4)
        waitUntil { (fragment.chatViewHolder.containerView.findViewHolderForAdapterPosition(0) as BaseChatViewHolder).message.extras != null }
        progress.cancel()
        assertTrue(percents.toString(), percents.size > 2 && percents.first() == 0 && percents.last() == 100)
        val downloaded = fragment.chatViewHolder.containerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE to View.GONE, downloaded.findViewById<View>(R.id.C0).visibility to downloaded.findViewById<View>(R.id.y0).visibility)
        assertTrue(File(module.application.filesDir, "0_report.pdf").readBytes().contentEquals(bytes))
        downloaded.click(R.id.U4)
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW to "content", opened.action to opened.data?.scheme)

        // The visitor's file that did not go is uploaded again.
        val notes = File(module.application.filesDir, "notes.txt").apply { writeText("notes") }
        val extras = Message.Extras(notes.path, notes.name, 5, -1, null, ExtrasType.Attachment)
        val failed = row(fragment, Message(chat.convID, chat.chid, null, "u-up", Message.g_2.File, Message.f_2.Failure, null, ChatClock.now(), attachment = Message.Attachment("notes.txt", size = 5), extras = extras))
        assertEquals("right", failed.itemView.tag)
        failed.itemView.click(R.id.y0)
        waitUntil { server.state.files.values.any { it.contentEquals("notes".toByteArray()) } }
    }

    // J30
    @Test
    fun cardActionOpensTheSheetAndTheChosenActionIsSent() {
        val fragment = openChat()
        val options = JsonParser.parseString("""[{"label":"Track my order","value":"track"},{"label":"Talk to us","value":"talk"}]""")
        val card = card(fragment, Message.g_2.WidgetActions, InputCard(label = "Options", options = options)).itemView
        assertEquals("Options", card.text(R.id.T1))
        card.click(R.id.R1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment.requireActivity().findViewById<ViewGroup>(R.id.q0).getChildAt(0) as ViewGroup
        assertEquals("Talk to us", (sheet.getChildAt(1) as TextView).text)
        sheet.getChildAt(1).performClick()
        waitUntil { lastAnswer(fragment) == ("Talk to us" to "talk") }
    }
}
