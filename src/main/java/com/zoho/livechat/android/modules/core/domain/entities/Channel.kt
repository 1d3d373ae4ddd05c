package com.zoho.livechat.android.modules.core.domain.entities

class Channel {

    class Department(
        val id: String?,
        val name: String?,
        val isOnline: Boolean?
    )
}
