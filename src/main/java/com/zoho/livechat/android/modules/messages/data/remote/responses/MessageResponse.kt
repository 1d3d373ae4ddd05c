package com.zoho.livechat.android.modules.messages.data.remote.responses

class MessageResponse {
    /** A message body as the server sends it; info messages carry their kind in [mode]. */
    data class Message(
        val id: String?,
        val sender: String?,
        val displayName: String?,
        val time: Long?,
        val message: String?,
        val mode: String?
    )
}
