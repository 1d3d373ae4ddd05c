/*
 * Checks that CommonRepositoryFacade.fetchData returns the stored value for a known key and the
 * passed default for a missing one.
 */
package app.repository

import common.CommonRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LiveChatModule

@RunWith(RobolectricTestRunner::class)
class CommonRepositoryFacadeTest {
    @get:Rule
    val module = LiveChatModule()

    // J35
    @Test
    fun fetchDataReturnsTheRepositoryValue() = runBlocking {
        val facade = CommonRepositoryFacade(CommonRepository.getInstance(module.application))
        // Both results are compared in one list, stored value first.
        assertEquals(listOf("acme", "none"), listOf(facade.fetchData("screen_name", "none"), facade.fetchData("no_such_key", "none")))
    }
}
