package app.clock

/** The module's clock. */
object ChatClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
