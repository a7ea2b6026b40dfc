package com.tornetra.base.utils

import android.app.Activity

/**
 * Called by PermissionFragment when the user comes back from the app's settings screen.
 */
fun interface SettingsCallback {
    fun onSettingsReturn(activity: Activity?)
}
