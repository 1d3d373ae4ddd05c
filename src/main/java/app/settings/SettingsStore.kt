package app.settings

import android.app.Application
import android.content.Context
import app.intent.IntentFilterData
import app.visitor.VisitorStore
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The module's settings in its preferences file: the app's intent filter and the synced channel. */
class SettingsStore private constructor(private val application: Application) {
    private val preferences = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    fun getFilter(): IntentFilterData = IntentFilterData(preferences.getString("filter_token", null))

    fun saveFilter(filter: IntentFilterData) = preferences.edit().putString("filter_token", filter.token).apply()

    /** The channel the last brand sync stored; an empty one before any sync. */
    fun getChannel(): Channel = VisitorStore.getInstance(application).getChannel() ?: Channel()

    companion object {
        @Volatile private var instance: SettingsStore? = null

        @JvmStatic
        fun getInstance(application: Application): SettingsStore =
            instance ?: synchronized(this) { instance ?: SettingsStore(application).also { instance = it } }
    }
}
