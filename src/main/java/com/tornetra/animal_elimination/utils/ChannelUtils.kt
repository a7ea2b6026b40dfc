package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * The app's channel and build flags, read from the manifest's meta-data (CHANNEL, PRE_INIT) by initChannel.
 */
object ChannelUtils {
    var channel: String = ""
        private set
    var isDebug: Boolean = false
        private set
    private var preInit: Boolean = false

    fun initChannel(context: Context) {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        channel = info.metaData?.get("CHANNEL")?.toString() ?: ""
        preInit = info.metaData?.getBoolean("PRE_INIT") ?: false
        isDebug = info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * True on channels whose SDKs may only be pre-initialised until the user agrees to the privacy policy.
     */
    fun shouldPreInit(): Boolean = preInit

    fun sChannel(): String = channel

    fun apkChannel(): String = channel
}
