package com.zoho.livechat.android.modules.calls.data.model

/** The media session the chat server gives a call. */
class MediaResponse(
    val operation: Operation?,
    val rtcpCredential: RtcpCredential?,
    val conversationId: String?,
    val mediaId: String?,
    val recordingType: String?
) {
    enum class Operation {
        Queue
    }

    class RtcpCredential(val clientOtp: String?, val conferenceKey: String?, val userId: String?)
}
