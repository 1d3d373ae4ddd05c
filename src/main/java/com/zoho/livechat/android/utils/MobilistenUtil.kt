package com.zoho.livechat.android.utils

import android.widget.Toast
import androidx.annotation.StringRes
import app.channels.ChannelType
import app.channels.ChatStatusManager
import app.chat.ui.ChatUi
import app.config.SdkConfig
import com.zoho.livechat.android.provider.MobilistenInitProvider
import ldchat.LDChat

object MobilistenUtil {
    /** The app key. */
    @JvmStatic
    fun getAppKey(): String? = SdkConfig.appKey

    /** Shows [text] for [duration] (Toast.LENGTH_SHORT or LENGTH_LONG). */
    @JvmStatic
    fun showToast(text: String, duration: Int) {
        val application = MobilistenInitProvider.getApplication() ?: return
        Toast.makeText(application, text, duration).show()
    }

    @JvmStatic
    fun showToast(text: String) = showToast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLongToast(text: String) = showToast(text, Toast.LENGTH_LONG)

    /** Makes [channels] the kinds of conversation the visitor can start. */
    @JvmStatic
    fun applyChannel(channels: List<ChannelType>) = ChatStatusManager.updateAvailableChannels(channels)

    /** Announces [event] to the open chat screens, whose conversation lists change. */
    @JvmStatic
    fun trigger(event: LDChat) = ChatUi.onChatStatusChanged()

    /** Shows the string [resId]. */
    @JvmStatic
    fun showToast(@StringRes resId: Int) {
        showToast(MobilistenInitProvider.getApplication()?.getString(resId) ?: return)
    }
}
