package com.zoho.livechat.android.modules.core.domain.entities

import java.util.Comparator

class OnlineFirstFallbackComparator : Comparator<Channel.Department> {
    override fun compare(first: Channel.Department, second: Channel.Department): Int {
        // Online first ordering using compareValues with Boolean sort keys.
        val firstOnline = first.isOnline == true
        val secondOnline = second.isOnline == true
        // Null counts as offline; swapped arguments put online first, so online against offline
        // gives -1.
        return compareValues(secondOnline, firstOnline)
    }
}
