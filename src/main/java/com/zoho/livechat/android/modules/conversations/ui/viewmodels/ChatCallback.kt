/*
 * Bridges chat action callbacks into coroutines on the given scope: success launches a chat load,
 * failure launches status handling with the error code and message, and cancel does nothing.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import api.ChatActionListener
import com.zoho.livechat.android.models.SalesIQChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * On success runs [LoadChatCoroutine]. On failure runs [ShowChatStatusCoroutine].
 */
class ChatCallback internal constructor(
    private val scope: CoroutineScope,
    private val chat: SalesIQChat,
    private val model: PreChatFormViewModel
) : ChatActionListener {

    override fun onSuccess() {
        scope.launch {
            LoadChatCoroutine(chat, model).run()
        }
    }

    override fun onFailure(zuid: String?, code: Int, errorMessage: String?) {
        scope.launch {
            // Only code and errorMessage are passed on; zuid is dropped.
            ShowChatStatusCoroutine(code, model, chat, errorMessage).run()
        }
    }

    override fun onCancel() {

    }
}
