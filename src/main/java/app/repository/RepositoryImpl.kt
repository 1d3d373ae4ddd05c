package app.repository

import app.intent.IntentFilterData
import app.settings.SettingsStore

/** Stores the intent filter the app handed in. */
class RepositoryImpl(private val settingsStore: SettingsStore) {
    fun execute(filter: IntentFilterData) = settingsStore.saveFilter(filter)
}
