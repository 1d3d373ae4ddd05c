/*
 * Invokes the optional callback with false, and skips a null callback.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal fun notifySyncFailed(function: ((Boolean) -> Unit)?) {
    function?.invoke(false)
}
