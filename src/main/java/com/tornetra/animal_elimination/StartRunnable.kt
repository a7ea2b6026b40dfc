package com.tornetra.animal_elimination

/**
 * Posted by AppContext.onCreate to run 10 s after launch on the main thread.
 */
internal object StartRunnable : Runnable {
    override fun run() {
    }
}
