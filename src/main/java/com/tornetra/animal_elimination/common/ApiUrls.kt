package com.tornetra.animal_elimination.common

/**
 * Server addresses. Each is a setting (a system property) whose default points at this machine.
 */
object ApiUrls {
    /** The app's own server. */
    @JvmStatic
    fun getBaseUrl(): String = System.getProperty("api.url", "http://127.0.0.1:8107")

    @JvmStatic
    fun getSensorsUrl(): String = System.getProperty("sensors.url", "http://127.0.0.1:8106/sa?project=default")
}
