package syncflags

/** Whether one end of the message list still has messages to sync. */
@JvmInline
value class SyncFlag(val isSet: Boolean)

fun syncFlagOf(isSet: Boolean) = SyncFlag(isSet)

/** The sync state of the list's two ends: newer messages at the bottom, older at the top. */
data class SyncFlags(val bottom: SyncFlag, val top: SyncFlag)
