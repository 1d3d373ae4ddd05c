/*
 * Wraps the channel from SettingsStore in a Success result. Before any brand sync, that channel is
 * an empty Channel().
 */
package app.repository

import app.settings.SettingsStore
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** Reads the stored channel. */
class RepositoryHolder(private val settingsStore: SettingsStore) {
    fun execute(): SalesIQResult.Success<Channel> = SalesIQResult.Success(settingsStore.getChannel())
}
