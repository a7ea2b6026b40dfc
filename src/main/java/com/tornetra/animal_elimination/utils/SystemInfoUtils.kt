package com.tornetra.animal_elimination.utils

/**
 * System and app facts for the analytics properties.
 */
object SystemInfoUtils {
    fun phoneId(): String = NavBarUtils.getDeviceId()

    fun versionCode(): Int = NavBarUtils.getVersionCode()

    fun appModel(): String = NavBarUtils.getPhoneModel()

    fun osVersion(): String = NavBarUtils.getSys()
}
