package com.zoho.livechat.android.modules.core.domain.entities

import com.zoho.livechat.android.modules.common.domain.entities.Form

class Channel {

    val callConfigurations: CallConfigurations? = null

    class Department(
        val id: String?,
        val name: String?,
        val isOnline: Boolean?
    )

    class CallConfigurations(val appName: String?, val sdkWaitingTime: Int?)

    /** The departments a chat may be in, as the last brand sync gave them. */
    val departments: List<Department>? = null

    /** How the channel asks its form: [Form.Type.Conversation] asks it in the chat. */
    val formType: Form.Type? = null
}
