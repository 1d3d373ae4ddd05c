package loader

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the module's chat screens show their loading indicator. */
object ChatLoaderUtil {
    private val state = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = state

    fun setLoading(isLoading: Boolean) {
        state.value = isLoading
    }
}
