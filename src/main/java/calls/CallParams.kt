package calls

/** What the calls module needs to start a call for a conversation. */
data class CallParams(
    val appName: String,
    val appKey: String?,
    val packageName: String,
    val clientOtp: String?,
    val conferenceKey: String?,
    val userId: String?,
    val conversationId: String?,
    val mediaId: String?,
    val callType: String,
    val recordingType: String?,
    val sessionToken: String
)
