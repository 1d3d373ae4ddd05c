package api

/** Hears how a request for a chat ended. */
interface ChatActionListener {
    fun onSuccess()

    fun onFailure(zuid: String?, code: Int, errorMessage: String?)

    fun onCancel()
}
