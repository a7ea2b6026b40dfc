package com.tornetra.animal_elimination.utils

import android.os.Build

/**
 * Tells Huawei devices apart; needs no context.
 */
object HuaweiPushChecker {
    fun isHuawei(): Boolean = "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)

    fun romVersion(): String = Build.DISPLAY
}
