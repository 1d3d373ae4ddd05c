package com.zoho.livechat.android.modules.common.domain.entities

class Form {
    /** A form question waiting for the visitor's answer, in conversation [conversationId]. */
    class Message(val meta: Meta?, val conversationId: String? = null) {
        class Meta(val inputCard: InputCard?) {
            class InputCard(val type: Type?) {
                /** Which visitor detail the card asks for. */
                enum class Type {
                    VisitorName,
                    VisitorEmail,
                    VisitorPhone
                }
            }
        }

        companion object {
            /** Whether [formMessage] waits in conversation [convId]. */
            @JvmStatic
            fun matchesConversation(formMessage: Message?, convId: String?): Boolean =
                convId != null && formMessage?.conversationId == convId
        }
    }

    /** How a form is asked. */
    enum class Type { Conversation }

    // Set by the brand sync: whether the form is on, the actions it permits, and its question.
    val isEnabled: Boolean? = null
    val actions: List<String>? = null
    val message: Message? = null
}
