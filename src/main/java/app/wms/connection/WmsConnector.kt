/*
 * Connects the module's shared chat socket, registers one listener under chat type 11, and turns
 * socket events into local conversation updates, saved messages and typing signals. connect()
 * installs a fresh deferred, configures and starts the connection, then waits for onConnect, which
 * writes the session ids to the preferences file VisitorStore reads before completing it. Joins
 * update the conversation row through the content provider, texts and files are saved through
 * MessagesRepository, and typing and idle go to ChatUi. Events whose chat id LiveChatUtil cannot
 * resolve are dropped, except typing and idle, which pass null on.
 */
package app.wms.connection

import android.content.ContentValues
import android.content.Context
import app.chat.ui.ChatUi
import app.clock.ChatClock
import app.config.SdkConfig
import app.messages.MessagesRepository
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ChatContract
import com.zoho.livechat.android.utils.LiveChatUtil
import common.ChatCodec
import events.ChatSubscriber
import events.ConnectionConfig
import http.ApiClient
import java.util.Hashtable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import subscription.ListenerKey

/** Opens the module's chat socket at SdkConfig.socketSubDomain.socketDomain and keeps the visitor's session. */
object WmsConnector {
    /** The chat type ("ctype") of the module's conversations on the chat socket. */
    const val CHAT_TYPE = 11

    /**
     * Each connect() installs a fresh one before connecting; onConnect completes whichever is
     * current, and volatile makes the swap visible across threads.
     */
    @Volatile private var acknowledged = CompletableDeferred<Boolean>()

    /**
     * Domain and subdomain are read from SdkConfig each time the connection asks for them, not
     * when this object is built.
     */
    private val config = object : ConnectionConfig {
        override fun getDomain() = SdkConfig.socketDomain

        override fun getSubDomain() = SdkConfig.socketSubDomain

        override fun onConnect(uname: String?, orgId: String?, rsid: String?, sid: String?, xa: String?, extras: Hashtable<*, *>?) {
            // If the application is not stored yet, the safe-call chain skips the write, but the
            // deferred below still completes with true.
            MobilistenInitProvider.getApplication()?.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)?.edit()
                ?.putString("visitor_wms_id", uname)?.putString("session_id", sid)?.putString("session_token", xa)?.apply()
            acknowledged.complete(true)
        }

        override fun onReconnect(extras: Hashtable<*, *>?) = ChatUi.onReconnected()

        override fun log(message: String?) {
            LiveChatUtil.log(message.orEmpty())
        }
    }

    /**
     * Stores what the chats' other members send (texts, cards and files), by the chat id the socket uses, marks a chat an
     * operator joined as taken, and tells the chat window of their typing.
     */
    private val subscriber = object : ChatSubscriber {
        /** The join names its attender in "addinfo": {"id", "name", …}. */
        override fun onJoin(chatId: String?, title: String?, history: String?, users: ArrayList<*>?, blockPnsInterval: String?, addInfo: String?, participantCount: String?, extras: Hashtable<*, *>?) {
            val chat = LiveChatUtil.getChat(chatId) ?: return
            // Without addInfo the attender is null, so ATTENDER_ID and ATTENDER are both written
            // as null.
            val attender = addInfo?.let { ApiClient.getGson().fromJson(it, ConversationResponse.Attender::class.java) }
            val values = ContentValues().apply {
                put("STATUS", 2)
                put("ATTENDER_ID", attender?.id)
                put("ATTENDER", attender?.name)
            }
            // Matches CHATID against the stored chat's chid rather than the socket's chatId; the
            // non-null assertion throws when no application is stored.
            MobilistenInitProvider.getApplication()!!.contentResolver.update(ChatContract.Conversations.contentUri, values, "CHATID=?", arrayOf(chat.chid))
            ChatUi.refreshChat(chat.chid, chat.convID, false)
        }

        /** A text with an input card in its meta is the card's message. */
        override fun onTextMessage(chatId: String?, sender: String?, displayName: String?, history: String?, content: Any?, msgId: String?, msgUid: String?, time: String?, nc: Boolean, addInfo: String?, meta: Any?, message: String?, extras: Hashtable<*, *>?) {
            val chat = LiveChatUtil.getChat(chatId) ?: return
            val card = meta?.let { ApiClient.getGson().fromJson(ChatCodec.stringify(it), Message.Meta::class.java) }
            // The type is the input card's type when meta has one, else Text; msgUid falls back to
            // msgId, and a missing or non-numeric time, such as "abc", falls back to
            // ChatClock.now().
            save(chat, Message(chat.convID, chat.chid, msgId, msgUid ?: msgId, card?.inputCard?.type ?: Message.Type.Text, Message.Status.Sent, content?.toString(), time?.toLongOrNull() ?: ChatClock.now(), meta = card, sender = sender))
        }

        /** The file's [content] is its attachment: {"fileName", "size", "url"}. */
        override fun onAttachment(chatId: String?, sender: String?, displayName: String?, content: Any?, msgId: String?, msgUid: String?, history: String?, mod: String?, nc: Boolean, time: String?, addInfo: String?, meta: Any?, message: String?, extras: Hashtable<*, *>?) {
            val chat = LiveChatUtil.getChat(chatId) ?: return
            // content is re-serialised with ChatCodec and parsed as the attachment whatever its
            // shape; the file message carries no text.
            val attachment = ApiClient.getGson().fromJson(ChatCodec.stringify(content), Message.Attachment::class.java)
            save(chat, Message(chat.convID, chat.chid, msgId, msgUid ?: msgId, Message.Type.File, Message.Status.Sent, null, time?.toLongOrNull() ?: ChatClock.now(), attachment = attachment, sender = sender))
        }

        // A chat without a visitor id has its messages saved under an empty one.
        private fun save(chat: SalesIQChat, received: Message) =
            MessagesRepository.getInstance(MobilistenInitProvider.getApplication()!!).saveMessage(MessageMapper.toEntity(received, ApiClient.getGson(), chat.visitorid.orEmpty()))

        override fun onTyping(chatId: String?, userId: String?, msg: Hashtable<*, *>?) = ChatUi.onTyping(LiveChatUtil.getChat(chatId)?.rchatid, true)

        override fun onIdle(chatId: String?, userId: String?) = ChatUi.onTyping(LiveChatUtil.getChat(chatId)?.rchatid, false)
    }

    /** Connects unless connected, and waits up to [timeoutMs] for the server to acknowledge; true when connected. */
    suspend fun connect(timeoutMs: Long = 10_000): Boolean = withContext(Dispatchers.IO) {
        // An open socket returns true at once, without a new deferred or another listener.
        if (WmsConnectionState.isConnected()) return@withContext true
        acknowledged = CompletableDeferred()
        // Any exception from configuring, registering or starting is logged and makes connect()
        // return false with no wait.
        val connected = runCatching {
            WmsConnectionState.connection.setConfig(config)
            WmsConnectionState.connection.addListener(ListenerKey(CHAT_TYPE), subscriber)
            WmsConnectionState.connection.connect(MobilistenInitProvider.getApplication(), null, null, SdkConfig.appKey, null, null, false, null)
        }.onFailure { LiveChatUtil.log(it) }.isSuccess
        // onConnect completing in time gives true; on timeout the socket's own state decides, so
        // with the default 10000 ms and no acknowledgement, a socket that reports connected still
        // gives true.
        connected && (withTimeoutOrNull(timeoutMs) { acknowledged.await() } ?: WmsConnectionState.isConnected())
    }
}
