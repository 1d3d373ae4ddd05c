package com.zoho.livechat.android.utils

import android.util.Log

object LiveChatUtil {

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e("LiveChat", throwable.message, throwable)
    }
}
