package app.wms.connection

import app.chat.ui.ChatUi
import app.clock.ChatClock
import app.config.SdkConfig
import app.messages.MessagesRepository
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import com.zoho.livechat.android.modules.messages.data.repository.mapper.a_2
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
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

    @Volatile private var acknowledged = CompletableDeferred<Boolean>()

    private val config = object : ConnectionConfig {
        override fun getDomain() = SdkConfig.socketDomain

        override fun getSubDomain() = SdkConfig.socketSubDomain

        override fun onConnect(uname: String?, orgId: String?, rsid: String?, sid: String?, xa: String?, extras: Hashtable<*, *>?) {
            MobilistenInitProvider.getApplication()?.getSharedPreferences(VisitorStore.PREFERENCES, 0)?.edit()
                ?.putString("visitor_wms_id", uname)?.putString("session_id", sid)?.putString("session_token", xa)?.apply()
            acknowledged.complete(true)
        }

        override fun onReconnect(extras: Hashtable<*, *>?) = ChatUi.onReconnected()

        override fun log(message: String?) {
            LiveChatUtil.log(message.orEmpty())
        }
    }

    /** Stores the texts of the chats' other members, by the chat id the socket uses, and tells the chat window of their typing. */
    private val subscriber = object : ChatSubscriber {
        override fun onTextMessage(chatId: String?, sender: String?, displayName: String?, history: String?, content: Any?, msgId: String?, msgUid: String?, time: String?, nc: Boolean, addInfo: String?, meta: Any?, message: String?, extras: Hashtable<*, *>?) {
            val chat = LiveChatUtil.getChat(chatId) ?: return
            val received = Message(chat.convID, chat.chid, msgId, msgUid ?: msgId, Message.g_2.Text, Message.f_2.Sent, content?.toString(), time?.toLongOrNull() ?: ChatClock.now(), sender = sender)
            MessagesRepository.getInstance(MobilistenInitProvider.getApplication()!!).saveMessage(a_2.a(received, ApiClient.getGson(), chat.visitorid.orEmpty()))
        }

        override fun onTyping(chatId: String?, userId: String?, msg: Hashtable<*, *>?) = ChatUi.onTyping(LiveChatUtil.getChat(chatId)?.rchatid, true)

        override fun onIdle(chatId: String?, userId: String?) = ChatUi.onTyping(LiveChatUtil.getChat(chatId)?.rchatid, false)
    }

    /** Connects unless connected, and waits up to [timeoutMs] for the server to acknowledge; true when connected. */
    suspend fun connect(timeoutMs: Long = 10_000): Boolean = withContext(Dispatchers.IO) {
        if (WmsConnectionState.isConnected()) return@withContext true
        acknowledged = CompletableDeferred()
        val connected = runCatching {
            WmsConnectionState.connection.setConfig(config)
            WmsConnectionState.connection.addListener(ListenerKey(CHAT_TYPE), subscriber)
            WmsConnectionState.connection.connect(MobilistenInitProvider.getApplication(), null, null, SdkConfig.appKey, null, null, false, null)
        }.onFailure { LiveChatUtil.log(it) }.isSuccess
        connected && (withTimeoutOrNull(timeoutMs) { acknowledged.await() } ?: WmsConnectionState.isConnected())
    }
}
