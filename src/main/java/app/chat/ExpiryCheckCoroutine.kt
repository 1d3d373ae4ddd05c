/*
 * Shows a closing notice for the fragment's current chat and finishes the activity once the user
 * responds. It loads the chat on Dispatchers.Default and does nothing unless
 * Extensions.isValidChat accepts it. The message is chosen from the intent's is_expired extra. An
 * expired chat with unsent text in the input gets a long toast plus an alert dialog; every other
 * case hides the keyboard and uses the fragment's own dialog. The positive button, dismiss and
 * cancel handlers all finish the activity.
 */
package app.chat

import android.content.Intent
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import dialog.DialogUtil
import extensions.Extensions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExpiryCheckCoroutine(
    private val intent: Intent,
    private val chatFragment: ChatFragment,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
            // Only the lookup leaves the caller's dispatcher; the toast and dialog calls below run
            // back in the caller's context.
            val chat = withContext(Dispatchers.Default) {
                LiveChatUtil.getChat(chatFragment.chid)
            }

            if (Extensions.isValidChat(chat)) {

                // A missing extra counts as not expired, so the non-expired string is used.
                val isExpired = intent.getBooleanExtra("is_expired", false)
                val message = if (isExpired) {
                    chatFragment.getString(R.string.N4)
                } else {
                    chatFragment.getString(R.string.L2)
                }
                val positiveTxt = chatFragment.getString(R.string.x2)

                // Example: expired with "hi" typed gives the toast and alert; expired with an
                // empty input, or not expired, takes the else branch.
                if (isExpired && Extensions.isNotNullOrEmpty(chatFragment.chatViewHolder.msgEditText.text.toString())) {
                    MobilistenUtil.showLongToast(message)
                    DialogUtil.showAlertDialog(
                        chatFragment.context,
                        message = message,
                        positiveText = positiveTxt,
                        positiveClickListener = { _, _ ->
                            chatFragment.activity?.finish()
                        },
                        onDismiss = {
                            chatFragment.activity?.finish()
                        },
                    )
                } else {
                    // The keyboard is hidden only while the fragment still has a view.
                    if (Extensions.isNotNull(chatFragment.view)) {
                        LiveChatUtil.hideKeyboard(chatFragment.view)
                    }
                    chatFragment.showDialog(
                        message = message,
                        positiveTxt = positiveTxt,
                        positiveClickListener = { _, _ ->
                            chatFragment.activity?.finish()
                        },
                        onCancel = {
                            chatFragment.activity?.finish()
                        },
                    )
                }
            }
        }

}
