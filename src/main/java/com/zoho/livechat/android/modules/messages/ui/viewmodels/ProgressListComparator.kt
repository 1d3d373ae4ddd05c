package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

// Equal when sizes match and every old entry has a new entry with the same message id and progress
internal fun areProgressListsEqual(old: List<MessageProgress>, new: List<MessageProgress>): Boolean =
    old.size == new.size && old.all { progress ->
        new.any { it.messageId == progress.messageId && it.progress == progress.progress }
    }
