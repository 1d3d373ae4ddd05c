package com.zoho.livechat.android.modules.messages.domain.entities

/** How the visitor's file came to the chat: recorded as a voice note, or attached. */
enum class ExtrasType { VoiceNote, Attachment }
