/*
 * Holds the waiting details of triggered conversations in memory for the whole process, keyed by
 * conversation id.
 */
package store

import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import java.util.concurrent.ConcurrentHashMap

/** The triggered conversations waiting for their bot, by conversation id. */
object WaitingChatStore {
    private val waitingChats = ConcurrentHashMap<String, WaitingChatDetails>()

    fun addWaitingChat(convId: String?, details: WaitingChatDetails) {
        // A null id stores nothing, and a repeated id replaces its earlier details.
        convId?.let { waitingChats[it] = details }
    }

    fun getWaitingChat(convId: String?): WaitingChatDetails? = convId?.let { waitingChats[it] }
}
