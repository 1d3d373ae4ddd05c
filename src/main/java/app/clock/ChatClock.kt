package app.clock

import java.text.DateFormat
import java.util.Date

/** The module's clock. */
object ChatClock {
    private val timeFormat: DateFormat by lazy { DateFormat.getTimeInstance(DateFormat.SHORT) }

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** Loads the time format the message rows use, off the thread that draws them. */
    @JvmStatic
    fun warmUp() {
        timeFormat
    }

    @JvmStatic
    fun formatTime(time: Long): String = synchronized(timeFormat) { timeFormat.format(Date(time)) }
}
