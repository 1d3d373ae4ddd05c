/*
 * Drives the chat window end to end under Robolectric: attachments, long-press actions, triggers,
 * reopening closed chats, scrolling, logs, error toasts, link spans and a failed image preview.
 * Each test stores a conversation through store, both locally and in the chat server's state, and
 * opens the window through the LiveChatModule rule. It then acts on the window's views and waits
 * with waitUntil until the list, the stored chat or the server state matches. choose and positive
 * idle the main looper so that a dialog click's effects have run before the next check.
 */
package app.chat

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.forms.PreChatFormFragment
import app.messages.MessagesRepository
import app.services.ServiceLocator
import chatserver.ServerState
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper
import com.zoho.livechat.android.modules.messages.domain.entities.ExtrasType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import status.AppStatus
import testsupport.LiveChatModule
import util.ColorUtil
import util.ViewUtils

@RunWith(RobolectricTestRunner::class)
class ChatActionsTest {
    @get:Rule
    val module = LiveChatModule()
    private val application get() = module.application
    private val server get() = module.server
    /**
     * Opens the window on chat chid or on conversation convId; extras adds to the Intent the
     * window is opened with.
     */
    private fun open(chid: String? = null, convId: String? = null, extras: Intent.() -> Unit = {}) = module.openChatWindow(chid, convId, extras)
    private fun waitUntil(step: Long = 0, condition: () -> Boolean) = module.waitUntil(step, condition)

    /** Stores conversation [key] (chat [chid]) with [messages], and the chat server holds it. */
    private fun store(key: String, chid: String, vararg messages: Message) {
        // The visitor id and rchatid are built from chid, so LD1 gives VLD1 and WLD1, the same
        // visitor id the server conversation below is given.
        ChatSyncManager.syncConversation(SalesIQChat(key, chid, "V$chid", 0, 2, SalesIQChat.Type.Chat).apply { rchatid = "W$chid" })
        messages.forEach { MessagesRepository.getInstance(application).saveMessage(MessageMapper.toEntity(it, Gson(), "")) }
        // The server conversation repeats the chat id, visitor id and key with status open, so the
        // window's requests for this chat find it.
        server.state.conversations[chid] = ServerState.Conversation().apply { chatId = chid; visitorId = "V$chid"; acknowledgementKey = key; status = "open" }
    }

    /**
     * Every test message belongs to k1 and LD1, and its ids come from time: time 1 gives m1 and
     * uid u1, the uid the later checks expect.
     */
    private fun message(text: String, time: Long, status: Message.Status = Message.Status.Sent) =
        Message("k1", "LD1", "m$time", "u$time", Message.Type.Text, status, text, time)

    /**
     * A row is named by its text, or by its attachment's file name when it has no text, so image
     * rows can be found by file name.
     */
    private fun listed(fragment: ChatFragment) = fragment.adapter!!.messages.map { it.content ?: it.attachment?.fileName }

    private fun dialog(fragment: ChatFragment) = fragment.alertDialog!!

    /** Chooses [item] of the list the window's dialog shows. */
    private fun choose(fragment: ChatFragment, item: String) {
        val list = dialog(fragment).listView
        // first throws when no item equals the option, which fails the test.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == item }, 0)
        // Idles the main looper so that the chosen action's posted work has run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(fragment: ChatFragment, text: String): View {
        // Messages load asynchronously, so the text must be listed before its position is looked
        // up; the !! fails when that row is not bound.
        waitUntil { text in listed(fragment) }
        return fragment.chatViewHolder.containerView.findViewHolderForAdapterPosition(listed(fragment).indexOf(text))!!.itemView
    }

    private fun positive(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // J17
    @Test
    fun aPickedFileIsSentAsItsKindAndTheCameraAsksForItsPermission() {
        store("k1", "LD1")
        val fragment = open(chid = "LD1")
        val activity = shadowOf(fragment.requireActivity())
        fun pick(name: String, bytes: ByteArray) {
            // Writes the bytes under files/picked; the result below hands the file back as a
            // FileProvider content Uri, as a file picker would.
            val file = File(application.filesDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
            fragment.chatViewHolder.attachButton.performClick()
            choose(fragment, "File")
            // The attach flow starts a chooser that wraps a GET_CONTENT intent, and the test
            // answers that request itself.
            val chooser = activity.nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            activity.receiveResult(chooser, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(application, "com.raltarex.siqfileprovider", file)))
        }
        // The type of the Sent message that carries that file name, or null while none has reached
        // Sent.
        fun sent(name: String) = fragment.adapter!!.messages.firstOrNull { it.attachment?.fileName == name && it.status == Message.Status.Sent }?.messageType

        pick("photo.png", byteArrayOf(1, 2, 3))
        waitUntil { sent("photo.png") == Message.Type.Image }
        assertEquals(listOf<Byte>(1, 2, 3), server.state.files.entries.single { it.key.endsWith("/photo.png") }.value.toList())
        pick("clip.mp4", byteArrayOf(4, 5))
        waitUntil { sent("clip.mp4") == Message.Type.Video }

        fragment.chatViewHolder.attachButton.performClick()
        choose(fragment, "Camera")
        // Choosing Camera requests exactly one permission, CAMERA.
        assertEquals(listOf(Manifest.permission.CAMERA), activity.lastRequestedPermission.requestedPermissions.toList())
    }

    // J18
    @Test
    fun aLongPressedMessageIsCopiedRepliedToEditedResentAndDeleted() {
        // Hello was sent and the two others failed, so deleting Tpyo never reaches the server,
        // whose deleted set ends as only u1.
        store("k1", "LD1", message("Hello", 1), message("Anyone there?", 2, Message.Status.Failure), message("Tpyo", 3, Message.Status.Failure))
        val fragment = open(chid = "LD1")
        fun act(text: String, action: String) {
            row(fragment, text).performLongClick()
            choose(fragment, action)
        }

        act("Hello", "Copy")
        assertEquals("Hello", application.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        act("Hello", "Reply")
        assertEquals("u1", fragment.chatViewModel.replyMessageUId.value)
        assertEquals(View.VISIBLE, fragment.chatViewHolder.previewLayout.visibility)

        act("Anyone there?", "Retry")
        // Retrying sends the failed text, which becomes the server's first message.
        waitUntil { server.state.conversations.getValue("LD1").messages == listOf("Anyone there?") }

        val field = fragment.chatViewHolder.msgEditText
        // Sets the field and taps send; the waits below take the field clearing as the sign that
        // the send went through.
        fun send(text: String) = field.setText(text).also { fragment.chatViewHolder.sendButton.performClick() }
        send("Order 1243")
        waitUntil { field.text.isEmpty() && fragment.adapter!!.messages.any { it.content == "Order 1243" && it.status == Message.Status.Sent } }
        // Edit loads the sent text back into the field, so the next send replaces that message in
        // both the server and the list.
        act("Order 1243", "Edit")
        assertEquals("Order 1243", field.text.toString())
        send("Order 1234")
        waitUntil { field.text.isEmpty() && "Order 1234" in listed(fragment) && "Order 1243" !in listed(fragment) }
        assertEquals(listOf("Anyone there?", "Order 1234"), server.state.conversations.getValue("LD1").messages)
        assertEquals(View.GONE, fragment.chatViewHolder.previewLayout.visibility)
        // The chat server does not hold "Hello": it refuses the edit, and the text stays.
        act("Hello", "Edit")
        send("Hello!")
        // The refusal shows as a toast that names the message's uid.
        waitUntil { ShadowToast.getTextOfLatestToast() == "No message u1" }
        assertEquals("Hello!" to "Hello", field.text.toString() to listed(fragment).last())

        act("Tpyo", "Delete")
        positive(dialog(fragment))
        waitUntil { "Tpyo" !in listed(fragment) }
        act("Hello", "Delete")
        // A sent message gets the same confirmation, and only its uid reaches the server's deleted
        // set.
        assertTrue(dialog(fragment).isShowing)
        positive(dialog(fragment))
        waitUntil { "Hello" !in listed(fragment) }
        assertEquals(setOf("u1"), server.state.conversations.getValue("LD1").deletedMessages)
    }

    // J20
    @Test
    fun aTriggerStartsOrResetsTheConversation() {
        store("k1", "LD1")
        val errors = mutableListOf<String>()
        // Both listeners add to one list, so the check below also fixes the order: the event
        // before the error text.
        LiveChatUtil.chatListener = { event, _ -> errors += event }
        LiveChatUtil.chatErrorListener = { errors += it.message }
        val started = open(convId = "k2") { putExtra("is_from_start_chat", true).putExtra("bot_id", "b1") }
        waitUntil { server.state.triggers.isNotEmpty() }
        assertEquals(listOf("k2", "b1", "clicked"), server.state.triggers.single().let { listOf(it["conversationId"], it["botId"], it["type"]) })
        // The start-chat flag leaves the fragment's arguments once the trigger has been handled.
        waitUntil { started.arguments?.containsKey("is_from_start_chat") == false }

        // Conversation k1 has an open chat.
        val refused = open(convId = "k1") { putExtra("is_from_start_chat", true) }
        waitUntil { errors.isNotEmpty() }
        // Triggering it again reports the CHAT_ERROR event followed by the active-chat message.
        assertEquals(listOf("CHAT_ERROR", application.getString(R.string.siq_active_chat_exists)), errors)
        // The refused window holds no conversation id, stays on the temporary chat id and keeps
        // its input enabled.
        assertEquals(null to "temp_chid", refused.convId to refused.tempChatId)
        assertTrue(refused.chatViewHolder.msgEditText.isEnabled)
    }

    // J21
    @Test
    fun aClosedChatIsReopenedInItsDepartmentTheOnlyOneOrThroughTheForm() {
        // The channel's departments, as the brand answer gives them from the server's departments.
        fun channel(vararg departments: Pair<String, String>) {
            server.state.departments.clear()
            departments.forEach { (id, status) -> server.state.departments[id] = ServerState.Department(id, "Dept $id", status) }
            val synced = CountDownLatch(1)
            // The latch waits up to ten seconds for the sync's callback, so the listed departments
            // are in place before the next reopen.
            ServiceLocator.syncSession(true, AppStatus.Online) { synced.countDown() }
            assertTrue(synced.await(10, TimeUnit.SECONDS))
        }
        fun reopen(chid: String, department: String): ChatFragment {
            store("k$chid", chid)
            // Gives the stored chat status 4 and the given department; the window hides its input
            // for it, and typing waits for that.
            ChatSyncManager.syncConversation(LiveChatUtil.getChat(chid)!!.apply { status = 4; deptid = department })
            return open(chid = chid).apply {
                waitUntil { chatViewHolder.inputContainer.visibility == View.GONE }
                chatViewHolder.msgEditText.setText("I am back")
                chatViewHolder.sendButton.performClick()
            }
        }
        fun heard(chid: String) = server.state.conversations.getValue(chid).messages == listOf("I am back")

        channel("d1" to "online", "d2" to "offline")
        val same = reopen("LD1", "d1")
        waitUntil { heard("LD1") && same.chat?.status == 2 }
        channel("d1" to "online")
        // d9 is not listed and d1 is the only department, so the chat moves to d1 and takes its
        // name.
        val moved = reopen("LD2", "d9")
        waitUntil { heard("LD2") }
        assertEquals("d1" to "Dept d1", LiveChatUtil.getChat("LD2")!!.let { it.deptid to it.departmentName })

        // Its own department is offline and another is listed: the form asks.
        channel("d1" to "online", "d2" to "offline")
        val other = reopen("LD3", "d2")
        waitUntil { other.parentFragmentManager.findFragmentById(R.id.fragment_container) is PreChatFormFragment }
        val form = other.parentFragmentManager.findFragmentById(R.id.fragment_container) as PreChatFormFragment
        assertEquals("I am back" to true, form.requireArguments().let { it.getString("question") to it.getBoolean("is_reopen_chat_form") })
        form.requireView().findViewById<View>(R.id.pre_chat_submit).performClick()
        waitUntil { heard("LD3") && other.chatViewHolder.inputContainer.visibility == View.VISIBLE }
        // Only the chat that went through the form is still marked as reopening.
        assertTrue(moved.isReopening.not() && other.isReopening)
    }

    // J22
    @Test
    fun scrollingToAMessageLandsIt() {
        store("k1", "LD1", *(1..40L).map { message("message $it", it) }.toTypedArray())
        val fragment = open(chid = "LD1")
        waitUntil { listed(fragment).size == 40 }
        val list = fragment.chatViewHolder.containerView
        val layout = list.layoutManager as LinearLayoutManager
        var landed = 0
        // landed counts the callback's calls, which come when the scroll reaches the position.
        fragment.scrollTo(30) { landed++ }
        waitUntil(16) { landed == 1 }
        assertTrue(30 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
        // Thirty more 16 ms frames pass with no second call, so one scroll calls back once.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        assertEquals(1, landed)

        fragment.scrollTo(0) { landed++ }
        waitUntil(16) { landed == 2 }
        // After scrolling to position 0, that row's bottom sits on the list's bottom edge, inside
        // the padding.
        assertEquals(list.height - list.paddingBottom, layout.findViewByPosition(0)!!.bottom)
    }

    // J24
    @Test
    fun theLogsAreSentAndTransferErrorsShown() {
        store("k1", "LD1")
        val fragment = open(chid = "LD1")
        // A line logged before the menu action must appear in the logs the server receives for
        // this conversation.
        LiveChatUtil.log("socket connected")
        shadowOf(fragment.requireActivity()).clickMenuItem(R.id.siq_send_logs)
        positive(ShadowDialog.getLatestDialog() as AlertDialog)
        waitUntil { "socket connected" in server.state.conversations.getValue("LD1").logs }

        // Only the code is passed to the callback, and each of the three codes must give its own
        // text in a short toast.
        mapOf(1003 to "T2", 1007 to "S2", 1002 to "X2").forEach { (code, text) ->
            ChatErrorCallback(fragment).onFailure(null, code, null)
            waitUntil { ShadowToast.getTextOfLatestToast() == text }
            assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        }
    }

    // J25
    @Test
    fun eachLinkOpensItsUrlAndDrawsAsItSays() {
        val tracked = "Track it at https://track.example/1234 please"
        store("k1", "LD1", message(tracked, 1))
        val fragment = open(chid = "LD1")
        // A fragment never added to an activity, to show how the window-bound spans draw without
        // one.
        val detached = ChatFragment()
        val context = fragment.requireContext()
        // Each span is paired with the colour it must draw: given the window, the spans take theme
        // colours, and given the detached fragment, the same spans draw black.
        val spans = listOf(
            LinkSpan("https://a.example") to Color.BLACK,
            PlainLinkSpan("https://b.example") to Color.BLACK,
            LinkClickSpan("https://c.example", fragment) to ViewUtils.getThemeColor(context),
            LinkClickSpan("https://c.example", detached) to Color.BLACK,
            ThemedLinkSpan("https://d.example", fragment) to ColorUtil.getAttrColor(context),
            ThemedLinkSpan("https://d.example", detached) to Color.BLACK,
            ColoredLinkSpan("https://e.example", fragment) to ColorUtil.getAttrColor(fragment.activity),
        )
        spans.forEach { (span, color) ->
            span.onClick(fragment.requireView())
            // Green is set first so that a span which left the colour unchanged would fail.
            val paint = TextPaint().apply { this.color = Color.GREEN }
            span.updateDrawState(paint)
            assertEquals(color to true, paint.color to paint.isUnderlineText)
        }
        // The URL of a text row is a link of the window's; the row's text view takes the taps.
        val text = row(fragment, tracked).findViewById<TextView>(R.id.siq_message_text)
        // The row's URL becomes exactly one LinkClickSpan, and the text view's movement method
        // passes taps to it.
        val link = (text.text as Spanned).getSpans(0, tracked.length, LinkClickSpan::class.java).single()
        assertTrue(text.movementMethod is LinkMovementMethod)
        link.onClick(text)
        // Drains the started activities and reverses them, so they can be compared in the order of
        // the clicks.
        val opened = generateSequence { shadowOf(application).nextStartedActivity }.map { it.dataString }.toList().reversed()
        assertEquals(listOf("a", "b", "c", "c", "d", "d", "e").map { "https://$it.example" } + "https://track.example/1234", opened)
        // If the theme colour were black, the attached and detached cases above could not be told
        // apart.
        assertFalse(ViewUtils.getThemeColor(context) == Color.BLACK)
    }

    // J26
    @Test
    fun aFailedImageLoadClearsThePreview() {
        val missing = File(application.filesDir, "gone.png")
        store("k1", "LD1", Message("k1", "LD1", "m1", "u1", Message.Type.Image, Message.Status.Sent, null, 1,
            attachment = Message.Attachment("gone.png", size = 10), extras = Message.Extras(missing.path, "gone.png", 10, -1, null, ExtrasType.Attachment)))
        val fragment = open(chid = "LD1")
        row(fragment, "gone.png").performClick()
        val preview = dialog(fragment).findViewById<ZoomableImageView>(R.id.siq_image_preview)!!
        // The preview starts on a plain colour drawable and is cleared once loading the missing
        // file fails.
        assertTrue(preview.drawable is ColorDrawable)
        waitUntil { preview.drawable == null }
    }
}
