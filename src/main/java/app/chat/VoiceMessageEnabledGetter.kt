/*
 * Reads LiveChatUtil's voice-message setting anew each time it is invoked.
 */
package app.chat

import com.zoho.livechat.android.utils.LiveChatUtil

internal object VoiceMessageEnabledGetter : () -> Boolean {
    override fun invoke(): Boolean = LiveChatUtil.isVoiceMessageEnabled()
}
