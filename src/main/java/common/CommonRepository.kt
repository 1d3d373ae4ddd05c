package common

import android.app.Application
import android.content.Context
import app.visitor.VisitorStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Untyped reads of the module's preferences file. */
class CommonRepository private constructor(application: Application) {
    private val preferences = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    /** The value stored under [key], or [value] when none is. */
    suspend fun fetchData(key: String, value: String): Any? = withContext(Dispatchers.IO) { preferences.all[key] ?: value }

    companion object {
        @Volatile private var instance: CommonRepository? = null

        @JvmStatic
        fun getInstance(application: Application): CommonRepository =
            instance ?: synchronized(this) { instance ?: CommonRepository(application).also { instance = it } }
    }
}
