package app.config

/** The module's configuration, set by the app before the module is used. */
object SdkConfig {
    /** Base URL of the chat server's HTTP side, e.g. "https://chat.example.com". */
    @JvmStatic
    @Volatile
    var serverUrl: String? = null

    /** The chat socket's address: ws://socketSubDomain.socketDomain/pconnect (a port follows the domain). */
    @JvmStatic
    @Volatile
    var socketDomain: String? = null

    @JvmStatic
    @Volatile
    var socketSubDomain: String? = null

    /** The app key the chat server issued for this app. */
    @JvmStatic
    @Volatile
    var appKey: String? = null

    @JvmStatic
    @Volatile
    var pushNotificationEnabled: Boolean = false

    @JvmStatic
    fun isPushNotificationEnabled(): Boolean = pushNotificationEnabled
}
