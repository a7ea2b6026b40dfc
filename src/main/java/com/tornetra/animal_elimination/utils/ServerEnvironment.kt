package com.tornetra.animal_elimination.utils

/**
 * Whether the app talks to the test servers.
 */
object ServerEnvironment {
    var isTest: Boolean = false
}
