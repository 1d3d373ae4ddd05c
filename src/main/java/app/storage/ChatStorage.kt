package app.storage

import android.app.Application
import android.content.Context

/** Per-chat values kept beside the chat rows (latest conversation time, queue details), by chat id. */
class ChatStorage(application: Application) {
    private val preferences = application.getSharedPreferences("siq_chat_storage", Context.MODE_PRIVATE)

    fun getLong(chatId: String, name: String): Long? =
        if (preferences.contains("$chatId:$name")) preferences.getLong("$chatId:$name", 0) else null

    fun putLong(chatId: String, name: String, value: Long) = preferences.edit().putLong("$chatId:$name", value).apply()

    /** Removes every value of the chat, and of the visitor id when given. */
    fun delete(chatId: String, visitorId: String?) {
        val prefixes = listOfNotNull(chatId, visitorId).map { "$it:" }
        val editor = preferences.edit()
        preferences.all.keys.filter { key -> prefixes.any { key.startsWith(it) } }.forEach { editor.remove(it) }
        editor.apply()
    }
}
