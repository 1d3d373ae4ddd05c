package calls

/** The module's calls, one per process. */
class CallsRepository private constructor() {
    companion object {
        private val instance = CallsRepository()

        @JvmStatic
        fun getInstance(): CallsRepository = instance
    }
}
