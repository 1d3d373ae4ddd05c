package app.attributes

import java.util.concurrent.ConcurrentHashMap

/** Attributes the visitor gave a conversation: name, additional info, picture and secret fields. */
data class ConversationAttributes(
    val name: String?,
    val additionalInfo: Map<String, String>?,
    val encodedDisplayPicture: String?,
    val customSecretFields: Map<String, String>?,
    val acknowledgementKey: String?
)

/** The live attributes, by acknowledgement key or conversation id; [current] is for the next conversation. */
class ConversationAttributesStore private constructor() {
    val attributes: MutableMap<String, ConversationAttributes> = ConcurrentHashMap()
    @Volatile var current: ConversationAttributes? = null

    companion object {
        private val instance = ConversationAttributesStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
