/*
 * Orders messages newest server time first; null messages or times sort last.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message

object MessageTimeComparator : Comparator<Message?> {
    override fun compare(o1: Message?, o2: Message?): Int = compareValues(o2?.serverTime, o1?.serverTime)
}
