/*
 * Extension helpers that register, unregister and post through the default EventBus instance, so
 * any object can act as a subscriber or an event.
 */
package com.elrelio.logic.sys

import org.simple.eventbus.EventBus

/**
 * 注册eventBus 事件
 * @param sticky 是否粘性事件
 */
fun Any.registerEventBus(sticky: Boolean) {
    return if (sticky) {
        EventBus.getDefault().registerSticky(this)
    } else {
        EventBus.getDefault().register(this)
    }
}

/**
 * 解注册
 */
fun Any.unRegisterEventBus() {
    return EventBus.getDefault().unregister(this)
}

/**
 * 发送广播
 * @param sticky 是否粘性事件
 * @param tag 为了分别事件的区别使用，非必需
 */
fun Any.sendBus(sticky: Boolean = false, tag: String = "default_tag") {
    return if (sticky) {
        EventBus.getDefault().postSticky(this, tag)
    } else {
        // Non-sticky events are posted with the tag.
        EventBus.getDefault().post(this, tag)
    }
}
