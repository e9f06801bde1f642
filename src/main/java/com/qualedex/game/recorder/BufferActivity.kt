package com.qualedex.game.recorder

import android.app.Activity
import android.os.Bundle
import events.BufferEvent
import org.greenrobot.eventbus.EventBus

/**
 * Launching this activity just broadcasts a BufferEvent on the default EventBus.
 */
class BufferActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        title = ""
        EventBus.getDefault().post(BufferEvent())
        super.onCreate(savedInstanceState)
        // Only posts the event; the activity closes right away
        finish()
    }
}
