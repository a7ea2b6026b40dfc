/*
 * Shows a tip as centred white text on a translucent black background, with 8 dp of padding on
 * every side. At a density of 2.0 that padding is 16 pixels; setContent replaces the text.
 */
package com.tornetra.base.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * The tip shown over a rewarded video.
 */
class AdTipsView(context: Context) : TextView(context) {
    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        gravity = Gravity.CENTER
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setContent(content: String) {
        text = content
    }
}
