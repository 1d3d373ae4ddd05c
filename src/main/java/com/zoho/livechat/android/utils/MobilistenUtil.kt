package com.zoho.livechat.android.utils

import app.channels.ChannelType
import app.channels.ChatStatusManager
import app.chat.ui.ChatUi
import app.config.SdkConfig
import ldchat.LDChat

object MobilistenUtil {
    /** The app key. */
    @JvmStatic
    fun e(): String? = SdkConfig.appKey

    /** Makes [channels] the kinds of conversation the visitor can start. */
    @JvmStatic
    fun applyChannel(channels: List<ChannelType>) = ChatStatusManager.updateAvailableChannels(channels)

    /** Announces [event] to the open chat screens, whose conversation lists change. */
    @JvmStatic
    fun trigger(event: LDChat) = ChatUi.onChatStatusChanged()
}
