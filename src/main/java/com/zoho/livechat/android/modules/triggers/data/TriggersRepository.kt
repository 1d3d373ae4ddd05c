package com.zoho.livechat.android.modules.triggers.data

import android.app.Application
import app.triggers.Trigger
import app.triggers.TriggerEvent
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import java.util.concurrent.ConcurrentHashMap

/** The triggers saved per event, until a conversation they started opens. */
class TriggersRepository private constructor() {
    private val triggers = ConcurrentHashMap<TriggerEvent, Trigger>()

    /** The trigger saved for [event]. */
    fun getTrigger(event: TriggerEvent): SalesIQResult<Trigger?> = SalesIQResult.success(triggers[event])

    /** Drops the trigger of [event]. */
    fun removeTrigger(event: TriggerEvent) {
        triggers.remove(event)
    }

    companion object {
        private val instance = TriggersRepository()

        @JvmStatic
        fun getInstance(application: Application): TriggersRepository = instance
    }
}
