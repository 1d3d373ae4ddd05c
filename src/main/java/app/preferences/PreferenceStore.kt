/*
 * Reads the module's shared preferences file and the conversation attributes store, and keeps the
 * set of conversations joined in this process. Stored values are parsed again on each read, so a
 * change saved elsewhere shows at the next call.
 */
package app.preferences

import android.content.Context
import app.attributes.ConversationAttributes
import app.attributes.ConversationAttributesStore
import app.visitor.VisitorStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.util.concurrent.ConcurrentHashMap

/** The module's preferences: flags, the pending form, conversation metadata and attributes. */
class PreferenceStore {
    /**
     * The init provider must have captured the Application before the first PreferenceStore is
     * built; otherwise the !! throws.
     */
    private val preferences = MobilistenInitProvider.getApplication()!!
        .getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    fun setBooleanPreference(name: String, value: Boolean) = preferences.edit().putBoolean(name, value).apply()

    /**
     * Returns null when the flag is absent, which keeps it apart from a stored false.
     */
    fun getBoolean(key: String): Boolean? = if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun getForm(): Form.Message? = preferences.getString("form", null)?.let { Gson().fromJson(it, Form.Message::class.java) }

    /**
     * Missing metadata gives an empty object.
     */
    fun getConversationMetadata(): JsonObject =
        preferences.getString("conversation_metadata", null)?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()

    fun getConversationAttributes(): MutableMap<String, ConversationAttributes> = ConversationAttributesStore.getInstance().attributes

    /** Conversation ids joined in this process. */
    fun getJoined(): MutableCollection<String> = joined

    companion object {
        /**
         * The set lives in the companion, so every PreferenceStore shares it, and the concurrent
         * key set lets threads add ids without taking a lock.
         */
        private val joined: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }
}
