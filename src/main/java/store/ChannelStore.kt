package store

import app.visitor.VisitorStore
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The app's channel as the module keeps it. */
object ChannelStore {
    @JvmStatic
    fun getChannel(): Channel? = MobilistenInitProvider.getApplication()?.let { VisitorStore.getInstance(it).getChannel() }
}
