/*
 * Returns the CommonRepository from getInstance for the application context, and throws when
 * MobilistenInitProvider holds no application.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import common.CommonRepository

internal fun provideCommonRepository(): CommonRepository {
    val context = MobilistenInitProvider.getApplication()!!
    return CommonRepository.Companion.getInstance(context)
}
