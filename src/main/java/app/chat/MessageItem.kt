package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** A row of the chat window's message list. */
typealias MessageItem = Message
