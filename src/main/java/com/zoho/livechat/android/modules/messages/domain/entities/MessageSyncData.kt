package com.zoho.livechat.android.modules.messages.domain.entities

/** What a transcript sync found: whether newer messages remain to fetch and whether the oldest have come. */
data class MessageSyncData(val hasMoreDataAvailableAtBottom: Boolean, val isAllMessagesReceivedFromTop: Boolean)
