/*
 * Robolectric tests of the chat window's input cards and attachment rows. openChat starts a
 * conversation with a first message and has a simulated operator join it. card makes the operator
 * send a text whose meta carries an InputCard, and newest polls until the row at adapter position
 * 0 holds the wanted message. Tests then type into and click views inside that row or the dialog
 * it opens. They poll lastAnswer for the last text and card answer value the test server recorded.
 * openChat sets the operator field, so every test calls it first.
 */
package app.chat.inputcard

import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatFragment
import app.clock.ChatClock
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.InputCard
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import messages.MessageType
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
    /**
     * Uses the rule's default polling step.
     */
    private fun waitUntil(condition: () -> Boolean) = module.waitUntil(condition = condition)

    private lateinit var operator: LiveChatModule.Operator

    /** The window of a conversation the visitor opened on the chat server with a first message, once an operator joined it. */
    private fun openChat(): ChatFragment {
        val fragment = module.openChatWindow(convId = "k1")
        fragment.chatViewHolder.msgEditText.setText("Hi, I need help with my order")
        fragment.chatViewHolder.sendButton.performClick()
        waitUntil { fragment.chat?.chid != null && fragment.chatViewHolder.msgEditText.text.isEmpty() }
        operator = module.Operator(fragment.chat!!.chid)
        // The join carries the operator's details as JSON; the window is ready once the chat's
        // status becomes 2.
        operator.send(MessageType.WM_JOIN, "addinfo" to """{"id":"o1","name":"Sam"}""")
        waitUntil { fragment.chat?.status == 2 }
        return fragment
    }

    /** The row of the chat's newest message, once that message is [wanted]. */
    private fun newest(fragment: ChatFragment, wanted: (Message) -> Boolean): BaseChatViewHolder {
        var row: BaseChatViewHolder? = null
        waitUntil {
            // as? gives null for rows of other holder types, so polling simply goes on.
            row = fragment.chatViewHolder.containerView.findViewHolderForAdapterPosition(0) as? BaseChatViewHolder
            row?.message?.let(wanted) == true
        }
        return row!!
    }

    /** The operator sends [inputCard] (its type names the card) and the list shows it. */
    private fun card(fragment: ChatFragment, inputCard: InputCard): BaseChatViewHolder {
        // The brief pause keeps cards sent back to back from sharing a clock reading and so an id.
        Thread.sleep(2)
        val id = "c${ChatClock.now()}"
        // The meta is a Message.Meta with only inputCard set, serialized with Gson.
        operator.send(MessageType.WM_TXT_MSG, "msg" to "Tell us", "msgid" to id, "meta" to Gson().toJson(Message.Meta(inputCard = inputCard)))
        return newest(fragment) { it.id == id }
    }

    /** The last text the server got in the chat, with the value of the card answer it carried. */
    private fun lastAnswer(fragment: ChatFragment): Pair<String?, String?> {
        val conversation = server.state.conversations.getValue(fragment.chat!!.chid)
        // Reads the value from the last card answer's meta; the pair is the last text and that
        // value, either of which may be null.
        val meta = conversation.cardAnswers.lastOrNull()?.let { Gson().fromJson(it, Message.Meta::class.java) }
        return conversation.messages.lastOrNull() to meta?.inputCard?.value
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the dropdown card's dialog. */
    private fun open(card: DropdownInputViewHolder): View {
        // Clicks the card's b2 view and returns the decor view of the newest dialog.
        card.itemView.click(R.id.b2)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** The dialog's option row at [index], once the list is laid out. */
    private fun View.row(index: Int): View {
        val list = findViewById<RecyclerView>(R.id.s4)
        // The list is measured and laid out at 800 by 800 pixels so it creates its view holders;
        // without layout, the lookup below finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun View.pick(index: Int) = row(index).click(R.id.J4)

    /**
     * Casts each selected value to Message.RespondedMessage.Value; any other type throws.
     */
    private fun labels(card: DropdownInputViewHolder) = card.selectedValues.map { (it as Message.RespondedMessage.Value).label }

    // J27
    @Test
    fun nameEmailAndPasswordCardsValidateAndSubmit() {
        val fragment = openChat()
        val name = card(fragment, InputCard(error = listOf("Tell us your name"), type = Message.Type.WidgetInputName)).itemView
        // Submitting the empty name card shows the card's first error text.
        name.click(R.id.A2)
        assertEquals("Tell us your name", name.text(R.id.p2))
        name.findViewById<EditText>(R.id.q2).setText("  Ann ")
        // The name is sent and recorded with its surrounding spaces trimmed.
        name.click(R.id.A2)
        waitUntil { lastAnswer(fragment) == ("Ann" to "Ann") }

        val email = card(fragment, InputCard(type = Message.Type.WidgetInputEmail)).itemView
        email.findViewById<EditText>(R.id.n2).setText("ann@")
        // An incomplete address shows p2 with text "l1" and nothing is sent.
        email.click(R.id.A2)
        assertEquals(View.VISIBLE to "l1", email.findViewById<View>(R.id.p2).visibility to email.text(R.id.p2))
        email.findViewById<EditText>(R.id.n2).setText("ann@example.com")
        email.click(R.id.A2)
        waitUntil { lastAnswer(fragment) == ("ann@example.com" to "ann@example.com") }

        val password = card(fragment, InputCard(type = Message.Type.WidgetInputPassword)).itemView
        val field = password.findViewById<EditText>(R.id.s2)
        // Submitting an empty password shows "U1".
        password.click(R.id.R1)
        assertEquals("U1", password.text(R.id.p2))
        // v2 switches the field between plain text (no transformation) and masked.
        password.click(R.id.v2)
        assertEquals(null, field.transformationMethod)
        password.click(R.id.v2)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        field.setText("s3cret")
        password.click(R.id.R1)
        // The chat text shows eight asterisks, while the answer value holds what was typed.
        waitUntil { lastAnswer(fragment) == ("********" to "s3cret") }
    }

    // J28
    @Test
    fun dropdownCardSearchesChoosesWithinItsLimitsAndSubmits() {
        val fragment = openChat()
        val options = JsonParser.parseString("""[{"label":"Red","value":"r"},{"label":"Blue","value":"b"},{"label":"Green","value":"g"}]""")

        val single = card(fragment, InputCard(options = options, type = Message.Type.WidgetInputDropdown)) as DropdownInputViewHolder
        var dialog = open(single)
        // A single-choice card keeps only the last pick, so Red is replaced by Blue.
        dialog.pick(0)
        dialog.pick(1)
        assertEquals(listOf("Blue"), labels(single))
        // r4 clears the selection.
        dialog.click(R.id.r4)
        assertTrue(single.selectedValues.isEmpty())

        val multiple = card(fragment, InputCard(options = options, isMultiple = true, maximumSelection = 2, minimumSelection = 2, type = Message.Type.WidgetInputDropdown)) as DropdownInputViewHolder
        dialog = open(multiple)
        val search = dialog.findViewById<EditText>(R.id.t4)
        // The search ignores case: "bL" leaves one option, Blue.
        search.setText("bL")
        assertEquals(1, multiple.optionAdapter.itemCount)
        search.setText("purple")
        // A search with no match shows H4; clearing the search brings back all three options and
        // hides it.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.H4).visibility)
        search.setText("")
        assertEquals(3, multiple.optionAdapter.itemCount)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.H4).visibility)

        // Submitting below the two-choice minimum shows the "l2 2" toast, with no pick and again
        // with one; the toast is reset in between so the second check sees a new toast.
        dialog.click(R.id.v4)
        assertEquals("l2 2", ShadowToast.getTextOfLatestToast())
        dialog.pick(0)
        ShadowToast.reset()
        dialog.click(R.id.v4)
        assertEquals("l2 2", ShadowToast.getTextOfLatestToast())
        dialog.pick(1)
        dialog.pick(2)
        // A third pick goes over the maximum of two: it shows "h2" and the selection stays at two.
        assertEquals("h2" to 2, ShadowToast.getTextOfLatestToast() to multiple.selectedValues.size)
        dialog.click(R.id.v4)
        // The text joins the labels with ", ", and the value is a JSON array of value and label in
        // pick order.
        waitUntil { lastAnswer(fragment) == ("Red, Blue" to """[{"value":"r","label":"Red"},{"value":"b","label":"Blue"}]""") }
    }

    @Test
    fun dropdownCardPreselectionStaysSingleAndEachChipIsDrawnOnce() {
        val fragment = openChat()
        val options = JsonParser.parseString("""[{"label":"Red","value":"r","selected":true},{"label":"Blue","value":"b"}]""")
        // One choice: ticking another row's box replaces the card's preselection.
        val single = card(fragment, InputCard(options = options, type = Message.Type.WidgetInputDropdown)) as DropdownInputViewHolder
        var dialog = open(single)
        // Red is preselected; ticking D4 on Blue's row replaces it rather than adding to it.
        dialog.row(1).click(R.id.D4)
        assertEquals(listOf("Blue"), labels(single))
        dialog.click(R.id.r4)

        // Several choices: closing the preselection's chip while another value stays redraws each chip once.
        val multiple = card(fragment, InputCard(options = options, isMultiple = true, type = Message.Type.WidgetInputDropdown)) as DropdownInputViewHolder
        dialog = open(multiple)
        dialog.pick(1)
        val chips = dialog.findViewById<ViewGroup>(R.id.I4)
        // Closes the first chip, Red, while Blue stays selected; the remaining chips must match
        // the selection one for one.
        chips.getChildAt(0).click(R.id.E4)
        assertEquals(labels(multiple), (0 until chips.childCount).map { chips.getChildAt(it).text(R.id.G4) })
    }

    // J29
    @Test
    fun attachmentRowDownloadsOpensAndRetries() {
        val fragment = openChat()
        // 40,000 bytes shows as "39.1 KB" below (40,000 / 1024 = 39.06).
        val bytes = ByteArray(40_000) { it.toByte() }
        // Each change of the download's progress, as it happens.
        val percents = Collections.synchronizedList(mutableListOf<Int>())
        // Unconfined collects each progress emission as it comes, keeping only entries for message
        // "m-f".
        val progress = CoroutineScope(Dispatchers.Unconfined).launch { UploadManager.getInstance().progress.collect { it["m-f"]?.let(percents::add) } }
        operator.send(MessageType.WM_NFY_ATTACH, "msgid" to "m-f", "msg" to mapOf("fileName" to "report.pdf", "content" to Base64.getEncoder().encodeToString(bytes)))
        val incoming = newest(fragment) { it.id == "m-f" }
        assertEquals("report.pdf" to "39.1 KB", incoming.itemView.text(R.id.D0) to incoming.itemView.text(R.id.F0))
        // Clicking U4 on the incoming row downloads the file; the row wanted next is the one whose
        // message has extras.
        incoming.itemView.click(R.id.U4)
        val downloadedRow = newest(fragment) { it.extras != null }
        val downloaded = downloadedRow.itemView
        progress.cancel()
        // More than two readings, from 0 to 100, show that progress was reported during the
        // download and not only at its end.
        assertTrue(percents.toString(), percents.size > 2 && percents.first() == 0 && percents.last() == 100)
        assertEquals(View.VISIBLE to View.GONE, downloaded.findViewById<View>(R.id.C0).visibility to downloaded.findViewById<View>(R.id.y0).visibility)
        assertTrue(File(module.application.filesDir, "0_report.pdf").readBytes().contentEquals(bytes))
        // The started activity wraps the viewing intent in EXTRA_INTENT; this returns the wrapped
        // intent.
        fun opened() = shadowOf(fragment.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        downloaded.click(R.id.U4)
        assertEquals(Intent.ACTION_VIEW to "content", opened().let { it.action to it.data?.scheme })

        // The visitor's picked file (copied into the cache) does not go while the server lacks the conversation; sent again, it opens.
        val chid = fragment.chat!!.chid
        // Removing the conversation from the server makes the upload below fail; the conversation
        // is put back later for the retry.
        val conversation = server.state.conversations.remove(chid)!!
        val notes = File(module.application.filesDir, "picked/notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        // The picked file is shared through FileProvider under the authority given here, as a
        // picker would hand over a content URI.
        fragment.lifecycleScope.launch { fragment.uploadAttachment(FileProvider.getUriForFile(module.application, "com.raltarex.siqfileprovider", notes)) }
        val failed = newest(fragment) { it.status == Message.Status.Failure }
        // The failed upload's row is tagged "right".
        assertEquals("right", failed.itemView.tag)
        // A row that showed the opened file, bound again to the failed one, opens nothing.
        downloadedRow.bindMessage(fragment.chat, failed.message)
        downloaded.click(R.id.U4)
        assertEquals(null, shadowOf(fragment.requireActivity()).nextStartedActivity)
        server.state.conversations[chid] = conversation
        // y0 on the failed row sends it again, now that the server has the conversation.
        failed.itemView.click(R.id.y0)
        newest(fragment) { it.status == Message.Status.Sent && it.attachment?.fileName.orEmpty().endsWith("notes.txt") }.itemView.click(R.id.U4)
        assertEquals("content", opened().data?.scheme)
        // The server stored the file's bytes.
        assertTrue(server.state.files.values.any { it.contentEquals("notes".toByteArray()) })
    }

    // J30
    @Test
    fun cardActionOpensTheSheetAndTheChosenActionIsSent() {
        val fragment = openChat()
        val options = JsonParser.parseString("""[{"label":"Track my order","value":"track"},{"label":"Talk to us","value":"talk"}]""")
        val card = card(fragment, InputCard(label = "Options", options = options, type = Message.Type.WidgetActions)).itemView
        // The card shows its label in T1.
        assertEquals("Options", card.text(R.id.T1))
        card.click(R.id.R1)
        // Moves the virtual clock 200 ms so the sheet opened by R1 gets shown, then runs what is
        // still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the first child of q0 in the activity, with one view per option; child 1 is
        // the second option.
        val sheet = fragment.requireActivity().findViewById<ViewGroup>(R.id.q0).getChildAt(0) as ViewGroup
        assertEquals("Talk to us", (sheet.getChildAt(1) as TextView).text)
        sheet.getChildAt(1).performClick()
        // The option's label is sent as text and its value as the answer.
        waitUntil { lastAnswer(fragment) == ("Talk to us" to "talk") }
    }
}
