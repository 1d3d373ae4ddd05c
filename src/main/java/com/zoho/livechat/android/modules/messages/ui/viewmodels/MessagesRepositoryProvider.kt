/*
 * Returns the MessagesRepository from getInstance for the application context, and the !! throws
 * when MobilistenInitProvider holds none.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import app.messages.MessagesRepository

internal fun provideMessagesRepository(): MessagesRepository {
    return MessagesRepository.Companion.getInstance(MobilistenInitProvider.getApplication()!!)
}
