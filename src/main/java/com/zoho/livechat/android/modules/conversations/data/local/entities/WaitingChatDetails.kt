package com.zoho.livechat.android.modules.conversations.data.local.entities

/** The bot a triggered conversation waits for before the window loads it. */
data class WaitingChatDetails(val attenderId: String?, val attenderName: String?, val isIntelligentTrigger: Boolean)
