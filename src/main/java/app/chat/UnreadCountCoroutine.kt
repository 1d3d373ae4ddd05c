/*
 * Stores the configured app key in the caller's Ref so the caller can read it afterwards. Then,
 * unless chat GDPR consent is required, it sets the current chat's unread count to zero. The
 * fragment's chat must be non-null here because of the !!.
 */
package app.chat

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class UnreadCountCoroutine(
    private val appKeyRef: Ref.ObjectRef<Any>,
    private val chatFragment: ChatFragment,
) {

    suspend fun runSuspend(scope: CoroutineScope) {

                appKeyRef.element = ZohoLiveChat.Config.getAppKey()
                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    chatFragment.chatViewModel.updateUnreadCount(chatFragment.chat!!.chid, 0)
                }
    }
}
