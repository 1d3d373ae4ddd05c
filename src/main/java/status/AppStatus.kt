package status

/** Whether operators are available, for chats and for calls. */
enum class AppStatus {
    Online, Offline, CallOnline, CallOffline
}
