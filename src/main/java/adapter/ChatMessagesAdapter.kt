package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.MessageItem
import app.chat.MessageTimeComparator
import app.clock.ChatClock
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The chat window's message list, newest first: one row per message. */
class ChatMessagesAdapter : RecyclerView.Adapter<ChatMessagesAdapter.MessageViewHolder>() {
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

    fun submitMessages(items: List<MessageItem>) {
        messages = items.sortedWith(MessageTimeComparator)
        notifyDataSetChanged()
    }

    /** The position of the message whose unique id is [messageId], -1 when it is not listed. */
    fun indexOfMessage(messageId: String?): Int = messages.indexOfFirst { it.uniqueID == messageId }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.siq_message_row, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        holder.text.text = message.content ?: message.attachment?.fileName
        holder.itemView.setOnLongClickListener { onLongClick?.invoke(message); true }
        holder.itemView.setOnClickListener(if (message.messageType == Message.g_2.Image) View.OnClickListener { onImageClick?.invoke(message) } else null)
        holder.time.text = message.serverTime?.let { ChatClock.formatTime(it) }
        holder.progress.visibility = View.GONE
    }

    /** A payload of [PayloadType.Progress], the message id and its progress updates only the row's progress. */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: List<Any>) {
        val payload = payloads.lastOrNull() as? List<*>
        if (payload?.firstOrNull() != PayloadType.Progress) return onBindViewHolder(holder, position)
        holder.progress.visibility = View.VISIBLE
        holder.progress.progress = (payload[2] as Number).toInt()
    }

    // The window's message actions and image preview
    var onLongClick: ((MessageItem) -> Unit)? = null
    var onImageClick: ((MessageItem) -> Unit)? = null

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.siq_message_text)
        val time: TextView = view.findViewById(R.id.siq_message_time)
        val progress: ProgressBar = view.findViewById(R.id.siq_message_progress)
    }
}
