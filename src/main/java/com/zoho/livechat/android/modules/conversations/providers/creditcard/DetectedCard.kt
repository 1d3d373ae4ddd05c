/*
 * Immutable value pairing a cardKey with cleanDigits and originalFormat strings and start and end
 * indices.
 */
package com.zoho.livechat.android.modules.conversations.providers.creditcard

import androidx.annotation.Keep

@Keep
internal data class DetectedCard(
    val cardKey: String,
    val cleanDigits: String,
    val originalFormat: String,
    val startIndex: Int,
    val endIndex: Int
)
