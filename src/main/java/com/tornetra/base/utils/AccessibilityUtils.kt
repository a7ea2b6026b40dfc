package com.tornetra.base.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

class AccessibilityUtils {
    companion object {
        fun isAccessibilityEnabled(context: Context): Boolean =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled
    }
}
