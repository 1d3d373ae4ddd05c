/*
 * Checks that a conversation data provider which overrides nothing reports null for secret and
 * display fields, both through the callback form and through the suspending form; runBlocking lets
 * the suspending calls run inside the test.
 */
package com.zoho.livechat.android.modules.conversations.providers

import com.zoho.livechat.android.modules.conversations.models.SalesIQConversation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SalesIQConversationDataProviderTest {
    // J35
    @Test
    fun aProviderThatOverridesNothingReportsNullThroughBothForms() = runBlocking {
        // An empty anonymous object gets only the interface's default bodies.
        val provider = object : SalesIQConversationDataProvider {}
        val conversation = SalesIQConversation()
        val reported = mutableListOf<Map<String, String>?>()
        provider.getSecretFields(conversation) { reported.add(it) }
        provider.getDisplayFields(conversation) { reported.add(it) }
        reported.add(provider.getSecretFields(conversation))
        reported.add(provider.getDisplayFields(conversation))
        assertEquals(listOf(null, null, null, null), reported)
    }
}
