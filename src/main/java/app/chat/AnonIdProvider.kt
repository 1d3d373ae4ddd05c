/*
 * Function object that returns LiveChatUtil.getAnnonID() afresh on every invocation.
 */
package app.chat

import com.zoho.livechat.android.utils.LiveChatUtil

internal object AnonIdProvider : () -> String {
    override fun invoke(): String = LiveChatUtil.getAnnonID()
}
