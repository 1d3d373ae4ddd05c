package com.zoho.livechat.android.modules.messages.domain.entities

/** What the visitor may do with a message of the chat window. */
enum class MessageAction { Copy, Reply, Edit, Retry, Delete }
