package com.tornetra.animal_elimination.common

/**
 * Names of the analytics events.
 */
object AnalyticsEvents {
    const val EVENT_JLBUY_PRODUCTDIALOG = "ProductDialog"
    const val EVENT_JL_APP_BACK_TO_FOREGROUND = "AppBackToForeground"
    const val EVENT_JL_APP_DIALOG_CLICK = "AppDialogClick"
    const val EVENT_JL_APP_EXPOSURE = "AppExposure"
    const val EVENT_JL_APP_EXPOSURE_CLICK = "AppExposureClick"
    const val EVENT_JL_APP_INTOGAME = "AppIntoGame"
    const val EVENT_JL_APP_PUSH_CLICK = "AppPushClick"
    const val EVENT_JL_APP_PUSH_DISPLAY = "AppPushDisplay"
    const val EVENT_JL_APP_PUSH_TOUCHUP = "AppPushTouchUp"
    const val EVENT_JL_APP_SCENEADSDK_RESULT = "AppSceneAdSdkResult"
    const val EVENT_JL_APP_VIEWSCREEN = "AppViewScreen"
    const val EVENT_JL_NEWONE_FUNNEL = "NewOneFunnel"
    const val EVENT_JL_PUSH_SWITCH = "PushSwitch"
    const val EVENT_Jl_RESIDENTINFORM = "ResidentInform"
}
