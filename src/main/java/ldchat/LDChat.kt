package ldchat

import app.channels.ChannelType
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** A conversation of one kind left as missed on a channel, for the module to announce. */
class LDChat private constructor(val type: ChannelType, val channel: Channel?) {
    companion object {
        @JvmStatic
        fun forChat(channel: Channel?) = LDChat(ChannelType.Chat, channel)

        @JvmStatic
        fun forCall(channel: Channel?) = LDChat(ChannelType.Call, channel)
    }
}
