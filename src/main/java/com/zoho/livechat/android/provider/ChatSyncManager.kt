package com.zoho.livechat.android.provider

/** The stored-conversations helper under the name the screens use for it. */
typealias ChatSyncManager = a_2
