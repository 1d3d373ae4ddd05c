/*
 * Passes on the result of LiveChatUtil.checkMultipleChatRestriction unchanged.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal fun isMultipleChatRestricted(): Boolean {
    return LiveChatUtil.checkMultipleChatRestriction()
}
