/*
 * Shows a short toast when an API call reports failure, picking the message from the error code,
 * while success and start are ignored. The toast is launched in the fragment's lifecycle scope, so
 * it is tied to that fragment.
 */
package app.chat

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.api.ApiCallback
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.MobilistenUtil
import errors.ErrorCode
import kotlinx.coroutines.launch

class ChatErrorCallback(private val fragment: ChatFragment) : ApiCallback {
    override fun onSuccess() {
    }

    override fun onStart() {}

    override fun onFailure(tag: String?, code: Int, msg: String?) {
        fragment.lifecycleScope.launch {
            // Two codes have their own strings, and any other code falls back to the general
            // string.
            val message: String = if (code == ErrorCode.NO_ONLINE_USER_IN_DEPARTMENT.code) {
                fragment.getString(R.string.T2)
            } else if (code == ErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code) {
                fragment.getString(R.string.S2)
            } else {
                fragment.getString(R.string.X2)
            }
            MobilistenUtil.showToast(message, Toast.LENGTH_SHORT)
        }
    }
}
