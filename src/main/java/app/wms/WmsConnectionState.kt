package app.wms

import chat.connection.ChatConnection

/** The module's chat socket. */
object WmsConnectionState {
    val connection = ChatConnection()

    fun isConnected(): Boolean = connection.isConnected()
}
