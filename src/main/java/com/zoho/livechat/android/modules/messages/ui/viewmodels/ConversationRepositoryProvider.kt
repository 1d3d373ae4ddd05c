/*
 * Returns the ConversationRepository from getInstance for the application context, and throws
 * NullPointerException when MobilistenInitProvider has none stored.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import app.conversation.ConversationRepository

internal fun provideConversationRepository(): ConversationRepository {
    val context = MobilistenInitProvider.getApplication()!!
    return ConversationRepository.Companion.getInstance(context)
}
