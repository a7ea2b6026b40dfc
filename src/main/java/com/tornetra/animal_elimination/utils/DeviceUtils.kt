package com.tornetra.animal_elimination.utils

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
