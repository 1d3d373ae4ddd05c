package com.zoho.livechat.android.modules.conversations.providers

/** Receives what a data provider reports. */
fun interface DataProviderCallback<T> {
    fun onResult(result: T)
}
