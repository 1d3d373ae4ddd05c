/*
 * Holds the chat window's views in two steps. The toolbar and content view are looked up from the
 * root at construction. The rest are lateinit fields filled by bind from whatever view it is
 * given, and a later bind replaces them all. updateViews reads the connection state on each call
 * instead of watching it.
 */
package app.chat.ui.holders

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.wms.WmsConnectionState
import com.zoho.livechat.android.R

/** The chat window's views; [bind] finds those of the content view. */
class ChatViewHolder(val rootView: View) {
    val toolbar: Toolbar = rootView.findViewById(R.id.siq_chat_toolbar)
    val contentView: View = rootView.findViewById(R.id.siq_chat_content)
    /**
     * Reading any lateinit field before bind throws.
     */
    lateinit var statusView: TextView
    lateinit var queueLayout: View
    lateinit var queueText: TextView
    lateinit var timerLayout: View
    lateinit var timerText: TextView
    /** The message list. */
    lateinit var containerView: RecyclerView
    lateinit var loadingView: ProgressBar
    lateinit var previewLayout: ConstraintLayout
    lateinit var previewText: TextView
    /** The attach button's place beside the message field. */
    lateinit var inputContainer: View
    lateinit var attachButton: Button
    lateinit var msgEditText: EditText
    lateinit var sendButton: Button

    /**
     * Each ID is looked up inside the given view only, so it must hold every one of these
     * children.
     */
    fun bind(view: View) {
        statusView = view.findViewById(R.id.siq_chat_status)
        queueLayout = view.findViewById(R.id.siq_queue_layout)
        queueText = view.findViewById(R.id.siq_queue_text)
        timerLayout = view.findViewById(R.id.siq_timer_layout)
        timerText = view.findViewById(R.id.siq_timer_text)
        containerView = view.findViewById(R.id.siq_messages)
        loadingView = view.findViewById(R.id.siq_loading)
        previewLayout = view.findViewById(R.id.siq_preview_layout)
        previewText = view.findViewById(R.id.siq_preview_text)
        inputContainer = view.findViewById(R.id.siq_input_container)
        attachButton = view.findViewById(R.id.siq_attach_button)
        msgEditText = view.findViewById(R.id.siq_message_input)
        sendButton = view.findViewById(R.id.siq_send_button)
    }

    /** Shows whether the chat socket is connected. */
    fun updateViews() {
        // The status view shows only while disconnected. This needs bind to have run first.
        statusView.visibility = if (WmsConnectionState.isConnected()) View.GONE else View.VISIBLE
    }
}
