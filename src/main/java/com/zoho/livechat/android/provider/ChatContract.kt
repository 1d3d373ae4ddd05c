package com.zoho.livechat.android.provider

import android.net.Uri

/** The module's content contract. */
object ChatContract {
    object Conversations {
        /** The stored conversations, served by [MobilistenInitProvider]. */
        val contentUri: Uri by lazy { Uri.parse("content://${MobilistenInitProvider.getApplication()!!.packageName}.siqprovider/SIQ_CONVERSATIONS") }
    }
}
