package com.tornetra.animal_elimination.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Service handed to the Getui push SDK, which runs it.
 */
class GAcceptService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
