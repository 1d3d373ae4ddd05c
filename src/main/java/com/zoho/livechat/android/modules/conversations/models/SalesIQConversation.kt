package com.zoho.livechat.android.modules.conversations.models

/** A conversation as the app's [com.zoho.livechat.android.modules.conversations.providers.SalesIQConversationDataProvider] receives it. */
class SalesIQConversation
