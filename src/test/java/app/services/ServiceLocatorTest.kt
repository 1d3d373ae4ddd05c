/*
 * Tests the global ServiceLocator against server state seeded before each test. syncSession loads
 * the channel and the brand forms from the server and completes through a callback that await
 * waits on. The other calls answer from what that sync stored, or from the filter built by
 * handleIntent.
 */
package app.services

import app.common.ContractHolder
import app.config.SdkConfig
import app.intent.IntentFilterData
import com.zoho.livechat.android.modules.common.domain.entities.Form
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import status.AppStatus
import testsupport.LiveChatModule

@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {
    @get:Rule
    val module = LiveChatModule()
    private val state get() = module.server.state

    @Before
    fun setUp() {
        // The call configuration's app name, which a forced sync is later shown to reload.
        state.channel["callConfigurations"] = mapOf("appName" to "Acme")
        val question = mapOf("meta" to mapOf("inputCard" to mapOf("type" to "VisitorEmail")))
        // Only the Online form is seeded, enabled, allowing "chat", with a message that asks for
        // the visitor email.
        state.brandForms["Online"] = mapOf("isEnabled" to true, "actions" to listOf("chat"), "message" to question)
    }

    /** Makes [call] with a callback and waits for it. */
    private fun await(call: (() -> Unit) -> Unit) {
        val done = CountDownLatch(1)
        call { done.countDown() }
        // If the callback never runs, the test fails after ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    // J32
    @Test
    fun theCallsAnswerFromWhatTheSyncStoredAndTheFilterHandedIn() {
        await { ServiceLocator.syncSession(false, AppStatus.Online, it) }
        assertEquals(true, ServiceLocator.getForm(AppStatus.Online)?.isEnabled)
        assertEquals(Form.Message.Meta.InputCard.Type.VisitorEmail, ServiceLocator.getMessage()?.meta?.inputCard?.type)
        val answers = listOf(
            ServiceLocator.checkPermission(AppStatus.Online, "chat", "Hello", false),
            ServiceLocator.checkPermission(AppStatus.Online, "call", "Hello", false),
            ServiceLocator.isEnabled(AppStatus.Online),
            ServiceLocator.isEnabled(AppStatus.Offline),
        )
        // "call" is not in the form's actions, and Offline has no seeded form, hence the two false
        // results.
        assertEquals(listOf(true, false, true, false), answers)
        assertEquals("Acme", ServiceLocator.channel.callConfigurations?.appName)
        state.channel["callConfigurations"] = mapOf("appName" to "Acme Support")
        // A forced sync picks up the changed app name.
        await { ServiceLocator.syncSession(true, AppStatus.Online, it) }
        assertEquals("Acme Support", ServiceLocator.channel.callConfigurations?.appName)

        await { ServiceLocator.flush(it) }
        // After flush, neither the form nor its message remains.
        assertNull(ServiceLocator.getForm(AppStatus.Online))
        assertNull(ServiceLocator.getMessage())

        ServiceLocator.handleIntent(object : ContractHolder() {
            override fun getToken() = "token-1"
        })
        // The filter is built from the token the contract holder returns.
        assertEquals(IntentFilterData("token-1"), ServiceLocator.getFilter())
        assertEquals("token-1", ServiceLocator.getToken(false))
    }

    @Test
    fun aStoredFormIsKeptUnlessForcedAndAFailedSyncStillCompletes() {
        await { ServiceLocator.syncSession(false, AppStatus.Online, it) }
        state.brandForms["Online"] = mapOf("isEnabled" to false)
        // This sync is not forced, so the stored enabled form wins over the server's disabled one.
        await { ServiceLocator.syncSession(false, AppStatus.Online, it) }
        assertTrue(ServiceLocator.isEnabled(AppStatus.Online))
        // With no server URL, the forced sync fails, yet its callback still runs and the stored
        // form is kept.
        SdkConfig.serverUrl = null
        await { ServiceLocator.syncSession(true, AppStatus.Online, it) }
        assertTrue(ServiceLocator.isEnabled(AppStatus.Online))
    }
}
