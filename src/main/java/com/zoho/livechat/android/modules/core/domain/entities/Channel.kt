package com.zoho.livechat.android.modules.core.domain.entities

class Channel {

    val callConfigurations: CallConfigurations? = null

    class Department(
        val id: String?,
        val name: String?,
        val isOnline: Boolean?
    )

    class CallConfigurations(val appName: String?, val sdkWaitingTime: Int?)
}
