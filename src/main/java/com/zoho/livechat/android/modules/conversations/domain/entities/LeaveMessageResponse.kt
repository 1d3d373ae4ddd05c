/*
 * The outcome of leaving a message: its conversation, and whether it went through.
 */
package com.zoho.livechat.android.modules.conversations.domain.entities

data class LeaveMessageResponse(val conversationId: String, val isSuccess: Boolean)
