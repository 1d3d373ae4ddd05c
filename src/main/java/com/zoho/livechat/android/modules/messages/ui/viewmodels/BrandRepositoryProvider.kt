/*
 * Returns the BrandRepository from getInstance, passing the application context held by
 * MobilistenInitProvider.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import brand.BrandRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal fun provideBrandRepository(): BrandRepository {
    // The !! throws NullPointerException when no application is stored yet.
    val context = MobilistenInitProvider.getApplication()!!
    return BrandRepository.Companion.getInstance(context)
}
