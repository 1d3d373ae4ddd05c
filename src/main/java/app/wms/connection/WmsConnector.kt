package app.wms.connection

import app.config.SdkConfig
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import events.ConnectionConfig
import java.util.Hashtable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Opens the module's chat socket at SdkConfig.socketSubDomain.socketDomain and keeps the visitor's session. */
object WmsConnector {
    @Volatile private var acknowledged = CompletableDeferred<Boolean>()

    private val config = object : ConnectionConfig {
        override fun getDomain() = SdkConfig.socketDomain

        override fun getSubDomain() = SdkConfig.socketSubDomain

        override fun onConnect(uname: String?, orgId: String?, rsid: String?, sid: String?, xa: String?, extras: Hashtable<*, *>?) {
            MobilistenInitProvider.getApplication()?.getSharedPreferences(VisitorStore.PREFERENCES, 0)?.edit()
                ?.putString("visitor_wms_id", uname)?.putString("session_id", sid)?.putString("session_token", xa)?.apply()
            acknowledged.complete(true)
        }

        override fun log(message: String?) {
            LiveChatUtil.log(message.orEmpty())
        }
    }

    /** Connects unless connected, and waits up to [timeoutMs] for the server to acknowledge; true when connected. */
    suspend fun connect(timeoutMs: Long = 10_000): Boolean = withContext(Dispatchers.IO) {
        if (WmsConnectionState.isConnected()) return@withContext true
        acknowledged = CompletableDeferred()
        val connected = runCatching {
            WmsConnectionState.connection.setConfig(config)
            WmsConnectionState.connection.connect(MobilistenInitProvider.getApplication(), null, null, SdkConfig.appKey, null, null, false, null)
        }.onFailure { LiveChatUtil.log(it) }.isSuccess
        connected && (withTimeoutOrNull(timeoutMs) { acknowledged.await() } ?: WmsConnectionState.isConnected())
    }
}
