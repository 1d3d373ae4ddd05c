/*
 * Supplies per-conversation secret and display field maps, either as suspend functions or as
 * callback variants; every default yields null, so an implementer may override any subset of them.
 */
package com.zoho.livechat.android.modules.conversations.providers

import androidx.annotation.Keep
import com.zoho.livechat.android.modules.conversations.models.SalesIQConversation

interface SalesIQConversationDataProvider {

    @Keep
    suspend fun getSecretFields(conversation: SalesIQConversation): Map<String, String>? = null

    @Keep
    suspend fun getDisplayFields(conversation: SalesIQConversation): Map<String, String>? = null


    /**
     * The default passes null to onResult at once rather than returning it.
     */
    @Keep
    fun getSecretFields(conversation: SalesIQConversation, callback: DataProviderCallback<Map<String, String>?>) {
        callback.onResult(null)
    }

    @Keep
    fun getDisplayFields(conversation: SalesIQConversation, callback: DataProviderCallback<Map<String, String>?>) {
        callback.onResult(null)
    }
}
