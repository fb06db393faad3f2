package com.sellario.easyliao.utils

import org.greenrobot.eventbus.EventBus

/**
 * Thin wrapper over the default EventBus. register skips subscribers that are already registered,
 * so onCreate/onStart may both call it.
 */
object EventBusUtils {

    fun register(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
