/*
 * Does nothing, so it fits where a no-argument action is required.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal fun noOpAction() {
}
