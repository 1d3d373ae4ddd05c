package testsupport

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import app.chat.ChatActivity
import app.chat.ChatFragment
import app.config.SdkConfig
import app.conversation.ConversationRepository
import app.database.ConversationsDatabase
import app.messages.MessagesRepository
import app.preferences.PreferenceStore
import app.services.ServiceLocator
import app.settings.SettingsStore
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import app.wms.connection.WmsConnector
import chat.connection.ChatConnection
import brand.BrandRepository
import com.zoho.livechat.android.R
import chatserver.ChatServer
import com.zoho.livechat.android.provider.MobilistenInitProvider
import common.CommonRepository
import events.ConnectionConfig
import java.time.Duration
import java.util.Hashtable
import messages.MessageType
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import socket.OutgoingMessage

/**
 * The live-chat module as the app starts it, pointed at the chat server stand-in on this machine:
 * the init provider has stored the application, the module's settings name the in-process server.
 */
class LiveChatModule : ExternalResource() {
    lateinit var application: Application
    lateinit var server: ChatServer

    override fun before() {
        application = RuntimeEnvironment.getApplication()
        server = ChatServer.start()
        // Android creates the manifest's providers before the app runs; Robolectric on first use.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java, "com.raltarex.siqprovider")
        // The module's singletons keep the Application of the test that made them.
        SINGLETONS.forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        resetServiceLocator()
        // FileProvider keeps the files folder of the test that first used it.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Each test's server gives out the same visitor ids again.
        PreferenceStore().getJoined().clear()
        SdkConfig.serverUrl = "http://127.0.0.1:${server.httpPort()}"
        SdkConfig.socketSubDomain = "chat"
        SdkConfig.socketDomain = "localhost:${server.socketPort()}"
        preferences().edit().putString("screen_name", "acme").putString("app_id", "app-1").putString("visitor_email", "ann@example.com").commit()
    }

    override fun after() {
        WmsConnectionState.connection.disconnect()
        operators.forEach { it.disconnect() }
        server.stop()
    }

    fun preferences() = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    /** The chat window as the module opens it, for chat [chid] or conversation [convId], once it shows its chat. */
    fun openChatWindow(chid: String? = null, convId: String? = null, extras: Intent.() -> Unit = {}): ChatFragment {
        val intent = Intent(application, ChatActivity::class.java).putExtra("chid", chid).putExtra("conversation_id", convId).apply(extras)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ChatFragment
        waitUntil { fragment.chat != null }
        return fragment
    }

    /** Runs the main looper, its clock [step] ms further each turn, until [condition] holds. */
    fun waitUntil(step: Long = 0, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private val operators = mutableListOf<ChatConnection>()

    /** The chat's operator: a second socket session on the chat server, which sends chat [chid] what the server relays (a WM_JOIN first). */
    inner class Operator(private val chid: String) {
        private val connection = ChatConnection().apply {
            setConfig(object : ConnectionConfig {
                override fun getDomain() = SdkConfig.socketDomain
                override fun getSubDomain() = SdkConfig.socketSubDomain
            })
            connect(null, null, null, "key", null, null, false, null)
            operators += this
            waitUntil { isConnected }
        }

        fun send(type: MessageType, vararg msg: Pair<String, Any>) =
            connection.sendMessage(OutgoingMessage(type.code, Hashtable(mapOf("chid" to chid, "ctype" to WmsConnector.CHAT_TYPE.toString(), *msg))))
    }

    companion object {
        private val initializers = mutableMapOf<String, Any?>()

        private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }

        /** ServiceLocator builds each dependency once, for the Application of its time: each test has them built anew. */
        private fun resetServiceLocator() {
            val uninitialized = lazy {}.let { field(it, "_value").get(it) }
            ServiceLocator::class.java.declaredFields.filter { it.type == Lazy::class.java }.forEach {
                val lazy = it.apply { isAccessible = true }.get(null)
                field(lazy, "initializer").set(lazy, initializers.getOrPut(it.name) { field(lazy, "initializer").get(lazy) })
                field(lazy, "_value").set(lazy, uninitialized)
            }
        }

        val SINGLETONS = listOf(
            ConversationRepository::class.java, ConversationsDatabase::class.java, MessagesRepository::class.java, VisitorStore::class.java,
            BrandRepository::class.java, CommonRepository::class.java, SettingsStore::class.java,
        )
    }
}
