package util

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

/** The module's log: lines gather in memory and [flush] appends them to the log file. */
object Logger {
    private val pending = ArrayList<String>()

    @Synchronized
    fun add(line: String) {
        pending.add(line)
    }

    @Synchronized
    fun flush() {
        val application = MobilistenInitProvider.getApplication() ?: return
        if (pending.isEmpty()) return
        File(application.filesDir, "siq_log.txt").appendText(pending.joinToString("\n", postfix = "\n"))
        pending.clear()
    }

    /** Every line logged so far. */
    @Synchronized
    fun getLogs(): ArrayList<String> {
        flush()
        val file = File(MobilistenInitProvider.getApplication()?.filesDir ?: return arrayListOf(), "siq_log.txt")
        return if (file.exists()) ArrayList(file.readLines()) else arrayListOf()
    }
}
