/*
 * Clears ChatLoaderUtil's loading flag, waits six seconds, then sets it again; cancellation during
 * the wait leaves the flag cleared.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import kotlinx.coroutines.delay
import loader.ChatLoaderUtil

internal suspend fun loaderDelay() {
    ChatLoaderUtil.setLoading(isLoading = false)
    delay(6000L)
    ChatLoaderUtil.setLoading(isLoading = true)
}
