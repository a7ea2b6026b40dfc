/*
 * Writes each log line to Logcat, and index is flipped with XOR on every call, so the tag prefix
 * alternates between " ." and ". ", starting with " .".
 */
package com.tornetra.animal_elimination

import android.util.Log
import unnamed.LogStrategy

/**
 * 输出日志时在tag前交替加上不同的前缀
 */
class LogPrinter : LogStrategy {

    private var index = 0
    private val prefixes = arrayOf(". ", " .")

    override fun log(priority: Int, tag: String?, message: String) {
        index = index xor 1
        val prefix = prefixes[index]
        Log.println(priority, prefix + tag, message)
    }

}
