package com.zoho.livechat.android.utils

import app.config.SdkConfig

object MobilistenUtil {
    /** The app key. */
    @JvmStatic
    fun e(): String? = SdkConfig.appKey
}
