package com.tornetra.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

object ActivityLauncher {
    /**
     * Starts the intent, in a new task when the context is no activity; false when there is none
     * or it cannot start.
     */
    fun launch(context: Context, intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return AppUtils.startIntent(context, intent)
    }
}
