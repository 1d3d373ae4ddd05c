package com.zoho.livechat.android.modules.messages.domain.entities

/** How far the upload or download of message [messageId]'s file has come, in percent. */
data class MessageProgress(val messageId: String, val progress: Int)
