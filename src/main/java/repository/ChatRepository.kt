/*
 * Keeps one chat window state per conversation id, in a flow that observers collect.
 */
package repository

import form.FormTypeHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** What each conversation's chat window shows, by conversation id. */
object ChatRepository {
    private val states = MutableStateFlow<Map<String, FormTypeHolder>>(emptyMap())
    val chatStates: StateFlow<Map<String, FormTypeHolder>> = states

    /**
     * update swaps the whole map atomically; loading the same id again replaces its entry.
     */
    fun loadChat(convId: String, formType: FormTypeHolder) = states.update { it + (convId to formType) }
}
