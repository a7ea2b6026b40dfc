/*
 * Wraps the Sensors Data SDK in a singleton of reporting helpers. Each tracking method builds a
 * JSONObject of properties, using keys from ReportKeys or literal strings, and sends it under an
 * event name from AnalyticsEvents, often after replacing null text with empty strings.
 * registerBaseProperties and registerWallpaperProperties register super properties that the SDK
 * adds to later events, setUserProfile writes user profile fields, and enableAutoTrack turns on
 * the SDK's app start and screen view events. A JSONException from put is caught and printed, and
 * whether the event is still sent depends on whether the send call sits inside the try or after
 * the catch.
 */
package com.tornetra.animal_elimination.common

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.PhoneUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.HuaweiPushChecker
import com.tornetra.animal_elimination.utils.SystemInfoUtils
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import unnamed.NotificationUtils

/**
 * Track Event of Sensor
 */
object AnalyticsTracker {
    /**
     * Goes straight to the SDK, without the empty name and null property checks that trackEvent
     * applies.
     */
    private fun track(eventName: String?, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(eventName, properties)
    }


    /**
     * Super properties registered here are merged by the SDK into the events tracked after this
     * call.
     */
    fun registerBaseProperties(context: Context?) {
        val properties = JSONObject()
        try {
            properties.put("platformType", "Android")
            properties.put("b_channel", "15752")
            properties.put("s_channel", ChannelUtils.sChannel())
            properties.put("phone_id", SystemInfoUtils.phoneId())
            properties.put("version_code", SystemInfoUtils.versionCode())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Registration happens after the catch, so if a put fails the properties added before it
        // are still registered.
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    fun registerWallpaperProperties(context: Context?) {
        try {
            val properties = JSONObject()
            properties.put("wp_app_page_title", "壁纸App页面标题")
            properties.put("wp_app_web_title", "壁纸Web页面标题")
            // Unlike in registerBaseProperties, registration sits inside the try, so a failed put
            // registers neither title.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 用户属性
     */
    fun setUserProfile(isTypeA: Boolean, eightType: Int, hasMDID: Boolean) {
        val properties = JSONObject()
        try {
            properties.put("s_channel", ChannelUtils.sChannel())
            properties.put("b_channel", "15752")
            properties.put("app_model", SystemInfoUtils.appModel())
            properties.put("\$os_version", SystemInfoUtils.osVersion())
            properties.put("rom_version", HuaweiPushChecker.romVersion())
            properties.put("apk_channel", ChannelUtils.apkChannel())
            // The boolean becomes a letter: isTypeA = false stores "B".
            properties.put("ab_user_type", if (isTypeA) "A" else "B")
            properties.put("eight_user_type", eightType)
            properties.put("SIMCard", PhoneUtils.isSimCardReady())
            // shumeng_query_id is added only when hasMDID is true; otherwise the profile has no
            // such key.
            if (hasMDID) properties.put("shumeng_query_id", SceneAdSdk.getMdidInfo().getCdid())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // profileSet writes user attributes rather than an event, and it still runs after a failed
        // put, with the fields set up to that point.
        SensorsDataAPI.sharedInstance().profileSet(properties)
    }

    fun trackAppInstall(application: AppContext) {
        // Uses the sharedInstance overload that takes the application and reports installation
        // under the name AEAppInstall.
        SensorsDataAPI.sharedInstance(application).trackInstallation("AEAppInstall")
    }

    @JvmStatic
    fun trackPageShown(pageTitle: String) {
        val properties = JSONObject()
        try {
            properties.put(ReportKeys.PAGE_TITLE_KEY, pageTitle)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sent through trackEvent after the catch, so the event still goes out if the put fails,
        // with empty properties in that case.
        trackEvent("JPushPageShown", properties)
    }

    /**
     * 开启App $AppStart、 $AppViewScreen 事件
     */
    fun enableAutoTrack() {
        // The catch takes any Exception, not only JSONException, so a failure inside the SDK call
        // is only printed.
        try {
            val eventTypeList = ArrayList<SensorsDataAPI.AutoTrackEventType>()
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START)
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN)
            SensorsDataAPI.sharedInstance()
                .enableAutoTrack(eventTypeList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * track push touch up
     */
    fun trackPushEvent(pushTitle: String?, pushId: String?, source: Int?) {
        // The null arguments are shadowed by non-null copies, so the title and label keys always
        // carry a string.
        val pushTitle = pushTitle ?: ""
        val pushId = pushId ?: ""
        // State is 1 while the app is in the foreground and 2 otherwise.
        val state = if (AppContext.instance.isForeground) 1 else 2
        try {
            val jsonObject = JSONObject()
            // The value under PUSH_IDKEY comes from AppContext, while the pushId argument is
            // reported under APP_LABEL_KEY.
            jsonObject.put(ReportKeys.PUSH_IDKEY, AppContext.instance.getPushId())
            jsonObject.put(ReportKeys.PUSH_TITLEKEY, pushTitle)
            jsonObject.put(ReportKeys.APP_LABEL_KEY, pushId)
            // source may be null, and JSONObject.put with a null value removes the key, so the
            // event then has no source property.
            jsonObject.put(ReportKeys.PUSH_SOURCEKEY, source)
            jsonObject.put(ReportKeys.PUSH_STATEKEY, state)
            // Here track is inside the try, so a failed put drops the whole event. Methods that
            // call track after the catch send whatever properties were added.
            track(AnalyticsEvents.EVENT_JL_APP_PUSH_TOUCHUP, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * track push display
     */
    fun trackPushDisplay(pushTitle: String?, pushId: String?, source: Int?) {
        // Builds the same properties as trackPushEvent, with the same null handling and state
        // values, and differs only in the event it sends.
        val pushTitle = pushTitle ?: ""
        val pushId = pushId ?: ""
        val state = if (AppContext.instance.isForeground) 1 else 2
        try {
            val jsonObject = JSONObject()
            jsonObject.put(ReportKeys.PUSH_IDKEY, AppContext.instance.getPushId())
            jsonObject.put(ReportKeys.PUSH_TITLEKEY, pushTitle)
            jsonObject.put(ReportKeys.APP_LABEL_KEY, pushId)
            jsonObject.put(ReportKeys.PUSH_SOURCEKEY, source)
            jsonObject.put(ReportKeys.PUSH_STATEKEY, state)
            track(AnalyticsEvents.EVENT_JL_APP_PUSH_DISPLAY, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackEvent(eventName: String?, jsonObject: JSONObject?) {
        // A null or empty event name is dropped silently, and a null object sends the event with
        // no custom properties.
        if (TextUtils.isEmpty(eventName)) return
        if (jsonObject == null) {
            SensorsDataAPI.sharedInstance().track(eventName)
            return
        }
        SensorsDataAPI.sharedInstance().track(eventName, jsonObject)
    }

    fun trackDeviceInfo() {
        try {
            val jsonObject = JSONObject()
            // Reports as a boolean whether notifications are enabled for the app.
            jsonObject.put(ReportKeys.PUSH_IS_OPEN_KEY, NotificationUtils.isEnabled(AppContext.instance))
            track(AnalyticsEvents.EVENT_JL_PUSH_SWITCH, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * app点击事件
     */
    fun trackAppClick(pageKey: String?, ckModuleKey: String?, contentKey: String?) {
        val jsonObject = JSONObject()
        try {
            // Any null argument removes its key in put, so AppClick can arrive with fewer than
            // three properties.
            jsonObject.put(ReportKeys.PAGE_KEY, pageKey)
            jsonObject.put(ReportKeys.CK_MODULE_KEY, ckModuleKey)
            jsonObject.put(ReportKeys.CONTENT_ID_KEY, contentKey)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        trackEvent("AppClick", jsonObject)
    }

    /**
     * 曝光事件
     */
    fun trackExposure(exposureName: String?, exposureType: String?, exposureTurnType: Int, exposureTurnAddress: String, exposureAddress: Int) {
        // A null name or type becomes an empty string, so both keys stay in the event instead of
        // being removed by put.
        var exposureName = exposureName
        if (exposureName == null) {
            exposureName = ""
        }
        var exposureType = exposureType
        if (exposureType == null) {
            exposureType = ""
        }
        try {
            val properties = JSONObject()
            properties.put("app_exposure_name", exposureName)
            properties.put("app_exposure_type", exposureType)
            properties.put("app_exposure_turn_type", exposureTurnType)
            // The index is fixed at 0 for every exposure.
            properties.put("app_exposure_index", 0)
            properties.put("app_exposure_turn_address", exposureTurnAddress)
            properties.put("app_exposure_address", exposureAddress)
            track(AnalyticsEvents.EVENT_JL_APP_EXPOSURE, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same properties as trackExposure, including the fixed index of 0, and differs
     * only in the event name.
     */
    fun trackExposureClick(exposureName: String?, exposureType: String?, exposureTurnType: Int, exposureTurnAddress: String, exposureAddress: Int) {
        var exposureName = exposureName
        if (exposureName == null) {
            exposureName = ""
        }
        var exposureType = exposureType
        if (exposureType == null) {
            exposureType = ""
        }
        try {
            val properties = JSONObject()
            properties.put("app_exposure_name", exposureName)
            properties.put("app_exposure_type", exposureType)
            properties.put("app_exposure_turn_type", exposureTurnType)
            properties.put("app_exposure_index", 0)
            properties.put("app_exposure_turn_address", exposureTurnAddress)
            properties.put("app_exposure_address", exposureAddress)
            track(AnalyticsEvents.EVENT_JL_APP_EXPOSURE_CLICK, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * SceneAd广告事件
     */
    fun trackAdEvent(adType: Int, adName: String?, adPosition: String, adPlayResult: Int) {
        // A null ad name becomes an empty string; the other three values are non-null parameters.
        var adName = adName
        if (adName == null) {
            adName = ""
        }
        try {
            val properties = JSONObject()
            properties.put("app_ad_type", adType)
            properties.put("app_ad_name", adName)
            properties.put("app_sceneadd_id", adPosition)
            properties.put("app_adstatus", adPlayResult)
            track(AnalyticsEvents.EVENT_JL_APP_SCENEADSDK_RESULT, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 弹窗事件
     */
    fun trackDialogShow(dialogPage: String, dialogName: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(ReportKeys.DIALOG_PAGE_KEY, dialogPage)
            jsonObject.put(ReportKeys.DIALOG_NAME_KEY, dialogName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // track runs after the catch, so the dialog event is still sent if a put fails.
        track(AnalyticsEvents.EVENT_JLBUY_PRODUCTDIALOG, jsonObject)
    }

    /**
     * 弹窗点击事件
     */
    fun trackDialogModule(dialogPage: String, dialogName: Int, module: String) {
        // Sends the same dialog click event as trackDialogPageEvent, which differs in sending
        // nothing when a put fails and in turning a null module into an empty string.
        val jsonObject = JSONObject()
        try {
            jsonObject.put(ReportKeys.DIALOG_PAGE_KEY, dialogPage)
            jsonObject.put(ReportKeys.DIALOG_NAME_KEY, dialogName)
            jsonObject.put(ReportKeys.CK_MODULE_KEY, module)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        track(AnalyticsEvents.EVENT_JL_APP_DIALOG_CLICK, jsonObject)
    }

    /**
     * 页面标题事件
     */
    fun trackTitleEvent(title: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(ReportKeys.PAGE_TITLE_KEY, title ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        track(AnalyticsEvents.EVENT_JL_APP_VIEWSCREEN, jsonObject)
    }

    fun trackBackToForeground() {
        val jsonObject = JSONObject()
        // Sends an empty property object, so this always takes the track path rather than the null
        // branch that trackEvent has.
        track(AnalyticsEvents.EVENT_JL_APP_BACK_TO_FOREGROUND, jsonObject)
    }

    /**
     * 常驻通知栏弹出 统计
     */
    fun trackResidentInformShow(showName: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("resident_inform_show", showName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Shown and clicked resident notifications share this one event and are told apart only by
        // the property key, resident_inform_show here and resident_inform_ck in
        // trackResidentInformClick.
        track(AnalyticsEvents.EVENT_Jl_RESIDENTINFORM, jsonObject)
    }

    /**
     * 常驻通知点击 统计
     */
    fun trackResidentInformClick(clickName: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("resident_inform_ck", clickName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        track(AnalyticsEvents.EVENT_Jl_RESIDENTINFORM, jsonObject)
    }

    fun trackDialogPageEvent(dialogPage: String?, type: Int, ckContent: String?) {
        try {
            val properties = JSONObject()
            // A null dialogPage removes its key in put, while a null ckContent is kept as an empty
            // string.
            properties.put(ReportKeys.DIALOG_PAGE_KEY, dialogPage)
            properties.put(ReportKeys.DIALOG_NAME_KEY, type)
            properties.put(ReportKeys.CK_MODULE_KEY, ckContent ?: "")
            track(AnalyticsEvents.EVENT_JL_APP_DIALOG_CLICK, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * trackPushAction and trackPushStatus build the same single activity property and differ only
     * in the event they report.
     */
    fun trackPushAction(currentActiviyName: String?) {
        try {
            val properties = JSONObject()
            properties.put(ReportKeys.ACTIVITY_KEY, currentActiviyName ?: "")
            track(AnalyticsEvents.EVENT_JL_APP_INTOGAME, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackPushStatus(currentActiviyName: String?) {
        try {
            val properties = JSONObject()
            properties.put(ReportKeys.ACTIVITY_KEY, currentActiviyName ?: "")
            track(AnalyticsEvents.EVENT_JL_NEWONE_FUNNEL, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Compile-time constants, so Kotlin callers get these titles inlined.
     */
    const val privacyPolicyTitle = "隐私政策"
    const val serviceAgreementTitle = "服务协议"
}
