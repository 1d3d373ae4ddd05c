package com.zoho.livechat.android.modules.common.domain.entities

class Form {
    /** A form question waiting for the visitor's answer. */
    class Message(val meta: Meta?) {
        class Meta(val inputCard: InputCard?) {
            class InputCard(val type: a_2?) {
                /** Which visitor detail the card asks for. */
                enum class a_2 {
                    VisitorName,
                    VisitorEmail,
                    VisitorPhone
                }
            }
        }
    }

    // Set by the brand sync: whether the form is on, the actions it permits, and its question.
    val isEnabled: Boolean? = null
    val actions: List<String>? = null
    val message: Message? = null
}
