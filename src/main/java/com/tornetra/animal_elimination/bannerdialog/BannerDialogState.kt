package com.tornetra.animal_elimination.bannerdialog

/**
 * Shared state of the banner dialog and of the app's foreground, read when the start screen may show.
 */
object BannerDialogState {
    var isBannerShowing: Boolean = false
    var isAppForeground: Boolean = false
    var lastStopTime: Long = 0
}
