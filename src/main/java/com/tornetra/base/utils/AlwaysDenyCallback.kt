package com.tornetra.base.utils

import android.app.Activity

/**
 * Called by PermissionFragment when a permission is denied for good.
 */
fun interface AlwaysDenyCallback {
    fun onAlwaysDeny(permissions: Array<String>, activity: Activity?)
}
