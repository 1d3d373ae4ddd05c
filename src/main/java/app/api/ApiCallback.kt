package app.api

/** Hears how a call to the chat server went; [onFailure] has the server's error code and message. */
interface ApiCallback {
    fun onSuccess()
    fun onStart()
    fun onFailure(tag: String?, code: Int, msg: String?)
}
