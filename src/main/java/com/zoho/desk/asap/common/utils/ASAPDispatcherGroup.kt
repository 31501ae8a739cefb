package com.zoho.desk.asap.common.utils

/** Counts work in flight (enter/leave) and runs the notify block once all of it has left. */
class ASAPDispatcherGroup {
    private var count = 0
    private var onAllLeft: (() -> Unit)? = null

    @Synchronized
    fun enter() {
        count++
    }

    fun leave() {
        val block = synchronized(this) {
            if (count > 0) count--
            if (count == 0) onAllLeft.also { onAllLeft = null } else null
        }
        block?.invoke()
    }

    fun notify(block: () -> Unit) {
        val now = synchronized(this) {
            if (count == 0) true else {
                onAllLeft = block
                false
            }
        }
        if (now) block()
    }
}
