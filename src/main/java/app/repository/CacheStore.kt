/*
 * Wraps the intent filter stored in SettingsStore in a result that is always Success.
 */
package app.repository

import app.intent.IntentFilterData
import app.settings.SettingsStore
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** Reads the stored intent filter. */
class CacheStore(private val settingsStore: SettingsStore) {
    fun execute(): SalesIQResult.Success<IntentFilterData> = SalesIQResult.Success(settingsStore.getFilter())
}
