package adapter

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatFragment
import app.chat.LinkClickSpan
import app.chat.MessageItem
import app.chat.MessageTimeComparator
import app.chat.inputcard.AttachmentViewHolder
import app.chat.inputcard.BaseChatViewHolder
import app.chat.inputcard.CardViewHolder
import app.chat.inputcard.DropdownInputViewHolder
import app.chat.inputcard.EmailInputViewHolder
import app.chat.inputcard.NameInputViewHolder
import app.chat.inputcard.PasswordInputViewHolder
import app.clock.ChatClock
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.Hashtable
import listeners.CardActionListener
import listeners.ChatActionListener
import util.ViewUtils

/**
 * The chat window's message list, newest first: one row per message, drawn by the row of its type (an
 * input card, a file, or plain text).
 */
class ChatMessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** What a partial rebind of a row changes. */
    enum class PayloadType { Progress }

    /** The chat the messages belong to. */
    var chat: SalesIQChat? = null
        private set
    var messages: List<MessageItem> = emptyList()
        private set

    fun updateChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    /** The window, which the card and file rows report to. */
    var cardActionListener: CardActionListener? = null
    var chatActionListener: ChatActionListener? = null
    /** The window, whose link spans make the URLs of text rows links. */
    var chatFragment: ChatFragment? = null
    /** What the visitor typed into the open input card, kept across its rebinds. */
    private var inputState: Hashtable<String, Any>? = null

    fun submitMessages(items: List<MessageItem>) {
        messages = items.sortedWith(MessageTimeComparator)
        messages.forEachIndexed { index, message -> message.isLastMessage = index == 0 }
        notifyDataSetChanged()
    }

    /** The position of the message whose unique id (or server id) is [messageId], -1 when it is not listed. */
    fun indexOfMessage(messageId: String?): Int = messages.indexOfFirst { it.uniqueID == messageId || it.id == messageId }

    fun saveInputState(state: Hashtable<String, Any>?) {
        inputState = state
    }

    fun getInputState(): Hashtable<String, Any>? = inputState

    override fun getItemCount() = messages.size

    /** The row's layout; the visitor's own files get their own type, drawn on the right. */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        val layout = ROW_LAYOUTS[message.messageType] ?: R.layout.siq_message_row
        return if (layout == R.layout.siq_attachment_row && message.sender.isNullOrEmpty()) OWN_FILE else layout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(if (viewType == OWN_FILE) R.layout.siq_attachment_row else viewType, parent, false)
        val layout = view as? ConstraintLayout
        return when (viewType) {
            R.layout.siq_card_row -> CardViewHolder(view, layout, cardActionListener, chatActionListener)
            R.layout.siq_name_input_row -> NameInputViewHolder(view, layout, cardActionListener, this, chatActionListener)
            R.layout.siq_email_input_row -> EmailInputViewHolder(view, layout, cardActionListener, this, chatActionListener)
            R.layout.siq_password_input_row -> PasswordInputViewHolder(view, layout, cardActionListener, this, chatActionListener)
            R.layout.siq_dropdown_input_row -> DropdownInputViewHolder(view, layout, cardActionListener, chatActionListener)
            R.layout.siq_attachment_row -> AttachmentViewHolder(view, layout, chatActionListener)
            OWN_FILE -> AttachmentViewHolder(view.apply { tag = "right" }, layout, chatActionListener)
            else -> MessageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        if (holder is BaseChatViewHolder) {
            // A bind restores the card's field with its watcher off, so that only typing is saved.
            watch(holder, false)
            holder.bindMessage(chat, message)
            watch(holder, true)
            return
        }
        holder as MessageViewHolder
        holder.text.text = message.content?.let(::linked) ?: message.attachment?.fileName
        // The text view takes the taps on its links, and passes on the row's own.
        listOf(holder.itemView, holder.text).forEach {
            it.setOnLongClickListener { onLongClick?.invoke(message); true }
            it.setOnClickListener(if (message.messageType == Message.Type.Image) View.OnClickListener { onImageClick?.invoke(message) } else null)
        }
        holder.time.text = message.serverTime?.let { ChatClock.formatTime(it) }
        holder.progress.visibility = View.GONE
    }

    /** A payload of [PayloadType.Progress], the message id and its progress updates only the row's progress. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val payload = payloads.lastOrNull() as? List<*>
        if (payload?.firstOrNull() != PayloadType.Progress) return onBindViewHolder(holder, position)
        if (holder is AttachmentViewHolder) return holder.updateUploadProgress(payload[1] as String, (payload[2] as Number).toInt())
        holder as MessageViewHolder
        holder.progress.visibility = View.VISIBLE
        holder.progress.progress = (payload[2] as Number).toInt()
    }

    /** [content] with each URL in it a link of the window's. */
    private fun linked(content: String): CharSequence = SpannableString(content).apply {
        Linkify.addLinks(this, Linkify.WEB_URLS)
        getSpans(0, length, URLSpan::class.java).forEach { setSpan(LinkClickSpan(it.url, chatFragment!!), getSpanStart(it), getSpanEnd(it), 0); removeSpan(it) }
    }

    // The window's message actions and image preview
    var onLongClick: ((MessageItem) -> Unit)? = null
    var onImageClick: ((MessageItem) -> Unit)? = null

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById<TextView>(R.id.siq_message_text).apply { movementMethod = LinkMovementMethod.getInstance() }
        val time: TextView = view.findViewById(R.id.siq_message_time)
        val progress: ProgressBar = view.findViewById(R.id.siq_message_progress)
    }

    private fun watch(holder: RecyclerView.ViewHolder, on: Boolean) {
        when (holder) {
            is NameInputViewHolder -> if (on) holder.attachWatcher() else holder.detachWatcher()
            is EmailInputViewHolder -> if (on) holder.attachWatcher() else holder.detachWatcher()
            is PasswordInputViewHolder -> if (on) holder.attachWatcher() else holder.detachWatcher()
        }
    }

    companion object {
        private const val OWN_FILE = 1
        private val ROW_LAYOUTS = mapOf(
            Message.Type.WidgetActions to R.layout.siq_card_row,
            Message.Type.WidgetInputName to R.layout.siq_name_input_row,
            Message.Type.WidgetInputEmail to R.layout.siq_email_input_row,
            Message.Type.WidgetInputPassword to R.layout.siq_password_input_row,
            Message.Type.WidgetInputDropdown to R.layout.siq_dropdown_input_row,
            Message.Type.File to R.layout.siq_attachment_row
        )

        /** Shows [content] in a row's [view]: dark on an incoming bubble, light on the visitor's own. */
        @JvmStatic
        fun setMessageText(view: TextView, content: String?, message: Message, leftAligned: Boolean, notLast: Boolean) {
            view.text = content
            view.setTextColor(ViewUtils.getAttrColor(view.context, if (leftAligned) android.R.attr.textColorPrimary else R.attr.b1))
        }
    }
}
