/*
 * Returns the CallsRepository from getInstance, which takes no context argument.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import calls.CallsRepository

internal fun provideCallsRepository(): CallsRepository {
    return CallsRepository.Companion.getInstance()
}
