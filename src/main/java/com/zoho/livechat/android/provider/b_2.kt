package com.zoho.livechat.android.provider

import android.net.Uri

/** The module's content contract. */
object b_2 {
    object a_2 {
        /** The stored conversations, served by [MobilistenInitProvider]. */
        val a: Uri by lazy { Uri.parse("content://${MobilistenInitProvider.getApplication()!!.packageName}.siqprovider/SIQ_CONVERSATIONS") }
    }
}
