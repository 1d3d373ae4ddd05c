package com.zoho.livechat.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.config.SdkConfig
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ZohoLiveChat {
    /** The running app as the module holds it, with its main-thread handler. */
    class ApplicationManager(val application: Application) {
        val mainHandler = Handler(Looper.getMainLooper())
    }

    private var applicationManager: ApplicationManager? = null

    /** Null until the module's init provider has stored the application. */
    @JvmStatic
    fun getApplicationManager(): ApplicationManager? {
        val application = MobilistenInitProvider.getApplication() ?: return null
        return applicationManager?.takeIf { it.application === application }
            ?: ApplicationManager(application).also { applicationManager = it }
    }

    object Config {
        /** The app key; empty when none is set. */
        @JvmStatic
        fun getAppKey(): Any = SdkConfig.appKey.orEmpty()
    }
}
