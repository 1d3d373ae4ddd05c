/*
 * Returns the TriggersRepository from getInstance for the application context, and the !! throws
 * NullPointerException when MobilistenInitProvider holds no application.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal fun provideTriggersRepository(): TriggersRepository {
    val context = MobilistenInitProvider.getApplication()!!
    return TriggersRepository.getInstance(context)
}
