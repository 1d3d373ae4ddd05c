/*
 * Lists Chat then Call, each only when its check passes; Call also needs the channel to carry call
 * configurations, so a null channel yields at most Chat.
 */
package channel

import app.calls.CallUtil
import app.channels.ChannelType
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.utils.LiveChatUtil

/** The kinds of conversation a channel offers the visitor. */
object ChannelProvider {
    @JvmStatic
    fun resolve(channel: Channel?): List<ChannelType> = listOfNotNull(
        ChannelType.Chat.takeIf { LiveChatUtil.isChatEnabled() },
        ChannelType.Call.takeIf { CallUtil.isCallsEnabled() && channel?.callConfigurations != null }
    )
}
