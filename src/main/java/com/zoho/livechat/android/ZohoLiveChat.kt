package com.zoho.livechat.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.config.SdkConfig
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ZohoLiveChat {
    /** The running app as the module holds it, with its main-thread handler. */
    class ApplicationManager(val application: Application) {
        private val handler = Handler(Looper.getMainLooper())

        fun p(): Handler = handler
    }

    private var applicationManager: ApplicationManager? = null

    /** Null until the module's init provider has stored the application. */
    @JvmStatic
    fun getApplicationManager(): ApplicationManager? {
        val application = MobilistenInitProvider.getApplication() ?: return null
        return applicationManager?.takeIf { it.application === application }
            ?: ApplicationManager(application).also { applicationManager = it }
    }

    object c_2 {
        /** The app key; empty when none is set. */
        @JvmStatic
        fun a(): Any = SdkConfig.appKey.orEmpty()
    }
}
