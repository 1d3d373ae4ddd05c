/*
 * An empty function that ignores each call and returns Unit.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal fun noOpCallback() {
}
