/*
 * Application class that sets up the app in every process and keeps shared state for the main
 * process. onCreate does the full setup only when shouldInit finds the current process is the
 * package's main process: first-launch time, logging, Sensors analytics, Cocos local storage, OAID
 * lookup, the consent-dependent SDK setup in initDangerSDK, and DoraemonKit; any other process
 * only gets its own WebView data directory. As the activity lifecycle listener, it counts started
 * activities to track foreground state. After 5 seconds in the background it sets needShowAd, so
 * the next qualifying resume relaunches MainGameActivity with justShowStart. The companion holds
 * the process-wide instance, access token, OAID and consent flag, and builds the RequestHeader
 * that RequestHeaderJson turns into JSON; instance is assigned in onCreate, so requestHeader can
 * only be read after that.
 */
package com.tornetra.animal_elimination

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.didichuxing.doraemonkit.DoraemonKit
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.umcrash.UMCrash
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.tornetra.animal_elimination.bannerdialog.BannerDialogState
import com.tornetra.animal_elimination.common.AnalyticsTracker
import com.tornetra.animal_elimination.common.ApiUrls
import com.tornetra.animal_elimination.http.header.RequestHeader
import com.tornetra.animal_elimination.push.IPushPlatform
import com.tornetra.animal_elimination.push.bean.PushBean
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.HuaweiPushChecker
import com.tornetra.animal_elimination.utils.NavBarUtils
import com.tornetra.animal_elimination.utils.PreferenceStore
import com.tornetra.animal_elimination.utils.ServerEnvironment
import com.tornetra.animal_elimination.xmad.BeforeLogoutHint
import com.tornetra.animal_elimination.xmad.ThirdPartyStatistics
import io.reactivex.Observable
import java.util.ArrayList
import java.util.UUID
import net.keep.NotificationConfig
import org.cocos2dx.javascript.utils.NotchUtil
import org.cocos2dx.lib.Cocos2dxLocalStorage
import unnamed.AndroidLogAdapter
import unnamed.AppLogger
import unnamed.ComputationScheduler
import unnamed.ErrorConsumer
import unnamed.GetuiPushService
import unnamed.MainThreadRunner
import unnamed.PrettyFormatStrategy

class AppContext : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    /**
     * Posted 5000 ms after the last started activity stops; if it runs before any activity
     * resumes, the next resume may show the start screen, and onActivityResumed cancels it and
     * clears the flag either way.
     */
    private val adRunable = Runnable {
        needShowAd = true
    }

    /**
     * True while at least one activity is started; every change is copied into
     * BannerDialogState.isAppForeground.
     */
    var isForeground: Boolean = false
    /**
     * Holds the push service created in initPushService.
     */
    private var mIServicePush: IPushPlatform? = null
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; 0 means the app is in the
     * background, and canJumpStartActivity requires exactly 1.
     */
    private var mForegroundActivityCount: Int = 0
    private var mIsHandlerMessagePush: Boolean = false

    /**
     * Most recently started activity, used only by getNotchHeight; it is not cleared when the
     * activity stops.
     */
    private var mLastActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        // Posted in every process, before the main-process check, 10 seconds after start.
        MainThreadRunner.postDelayed(StartRunnable, 10000)
        // Set before any setup step, because requestHeader, isUserTypeA and eightUserType are
        // reached through instance.
        instance = this
        // Consent is read once per process start; initDangerSDK uses it to choose between pre-init
        // and full init.
        isAgreePolicy = PreferenceStore.getBoolean("isAgreePrivacyAgreement")

        // Registered in all processes, so the activity counting runs everywhere, while
        // onActivityResumed does its work only in the main process.
        registerActivityLifecycleCallbacks(this)

        // 运行在多个进程中，仅在主进程中初始化
        if (shouldInit()) {
            // 跟踪push的状态
            AnalyticsTracker.trackPushStatus("APP启动")
            // 获取存储的access_token
            mAccessToken = PreferenceStore.getString("access_token")

            // firstOpenAppTime is written only when it is missing or not positive, so
            // isFirstOpenApp is true on the first launch alone and tells initSensorsAnalyticsSDK
            // to set the user profile once.
            var isFirstOpenApp = false
            if (PreferenceStore.getLong("firstOpenAppTime") <= 0) {
                PreferenceStore.putLong("firstOpenAppTime", System.currentTimeMillis())
                isFirstOpenApp = true
            }

            // Sets up the channel before the SDK setup steps, since Bugly, Umeng, JPush and the ad
            // SDK all read ChannelUtils.channel.
            ChannelUtils.initChannel(this)
            initLogger()

            // Runs before initMiitSdk, so the Sensors identity is built from the device id, not
            // the OAID.
            initSensorsAnalyticsSDK(isFirstOpenApp)

            // 初始化Cocos的localStorage
            initCocosLocalStorage()

            //移动安全联盟SDK初始化
            initMiitSdk()
            // Either pre-initialises or fully initialises the third-party SDKs, depending on
            // consent and channel.
            initDangerSDK()

            // 初始化dokit
            DoraemonKit.install(this, "15752")
        } else {
            // Non-main processes skip all SDK setup and only separate their WebView data
            // directory.
            webviewSetPath()
        }
    }

    /**
     * Runs before onCreate; on Android O and above it gives the ad SDK a notification config on
     * channel "keep_channel_id", and on Huawei devices that channel is deleted again 2000 ms later
     * on the UI thread, with failures only printed.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val config = NotificationConfig.builder().title(getString(R.string.text_notification_title))//通知栏启动APP时标题
                .content(getString(R.string.text_notification_content))//通知栏内容
                .icon(R.mipmap.ic_launcher)//通知栏图标
                .channelId("keep_channel_id")
                .build()
            SceneAdSdk.applicationAttach(this, config)

            // 华为设备上延迟删除常驻通知渠道
            if (HuaweiPushChecker.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ThreadUtils.runOnUiThreadDelayed(object : Runnable {
                    override fun run() {
                        try {
                            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).deleteNotificationChannel(
                                "keep_channel_id"
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, 2000)
            }
        }
    }

    /**
     * Returns true only when a running-process entry matches both this pid and the package name; a
     * null ActivityManager, a null or empty process list, or no match all give false.
     * onActivityResumed also calls it on every resume.
     */
    private fun shouldInit(): Boolean {
        val am: ActivityManager? =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (am != null) {
            val processInfos = am.runningAppProcesses
            if (processInfos != null && processInfos.size > 0) {
                val mainProcessName = packageName
                val myPid = Process.myPid()
                for (info in processInfos) {
                    if (info.pid == myPid && mainProcessName == info.processName) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 八组用户分群
     * @return 用户组
     */
    val eightUserType: Int
        /**
         * 八组用户分群
         * @return 用户组
         */
        get() {
            // Takes the last character of the device id and maps it to a group from 0 to 7 with
            // getGroup; e.g. an id ending in 'f' gives ('f' - 'a' + 10) % 8 = 15 % 8 = 7. An empty
            // id falls back to a random UUID, so the group can then differ between calls, and any
            // exception gives 0.
            try {
                var uuid =
                    NavBarUtils.getDeviceId()
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString()
                }
                val nIndex = uuid.length - 1
                var cLastStr = uuid[nIndex]
                return getGroup(cLastStr)
            } catch (e: Exception) {
                LogUtils.e("8组用户分群解析错误")
            }
            return 0
        }

    /**
     * Treats digits as their value and letters of either case as 10 plus their offset, then takes
     * the result mod 8: '9' → 9 % 8 = 1, 'a' → 10 % 8 = 2, 'Z' → 35 % 8 = 3; any other character
     * gives 0.
     */
    private fun getGroup(cLastStr: Char): Int {
        if ('0' <= cLastStr && '9' >= cLastStr) {
            return (cLastStr - '0') % 8
        } else if ('a' <= cLastStr && 'z' >= cLastStr) {
            return (cLastStr - 'a' + 10) % 8
        } else if ('A' <= cLastStr && 'Z' >= cLastStr) {
            return (cLastStr - 'A' + 10) % 8
        }
        return 0
    }

    private var nEightUserType: Int = 0
    /**
     * Starts as true, and while it stays true canJumpStartActivity always returns false.
     */
    var isStoreCheckHide: Boolean = true

    /**
     * A/B用户分群
     * @return 用户组(A或B组)
     */
    val isUserTypeA: Boolean
        get() {
            // Picks the group from the parity of the last character's UTF-16 code: '1' (49) and
            // 'a' (97) are odd, so group A; '0' (48) is even, so group B. An empty device id falls
            // back to a random UUID, so the result can vary between calls.
            try {
                var uuid =
                    NavBarUtils.getDeviceId()
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString()
                }
                val nIndex = uuid.length - 1
                val cLastStr = uuid[nIndex]

                // 最后一位是单数用户为A组，双数用户为B组
                return cLastStr.code % 2 != 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 如果失败，设置为A
            return true
        }

    /**
     * Every condition must hold: no banner dialog showing, main process, ad SDK not logged out
     * offline, needShowAd set by adRunable, start screen allowed, store-check hide off, and
     * exactly one started activity. The activity's class name must also not contain "Xmoss",
     * "StartActivity" or "OnePixelActivity".
     */
    private fun canJumpStartActivity(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        val className = activity.localClassName ?: return false

        return (!BannerDialogState.isBannerShowing && shouldInit() && !SceneAdSdk.checkUserLogoutOffline() && needShowAd && mCanShowStart && !isStoreCheckHide && mForegroundActivityCount == 1) && !className.contains("Xmoss") && !className.contains("StartActivity") && !className.contains("OnePixelActivity")
    }

    /**
     * Log lines carry thread info, no stack frames (methodCount 0), and the tag
     * "AnimalElimination", and are printed through LogPrinter.
     */
    private fun initLogger() {
        val formatStrategy =
            PrettyFormatStrategy.newBuilder().logStrategy(LogPrinter()).showThreadInfo(true)
                .methodCount(0).methodOffset(7).tag("AnimalElimination").build()
        AppLogger.addAdapter(
            AndroidLogAdapter(
                formatStrategy
            )
        )
    }

    /**
     * 各种sdk初始化
     */
    fun initDangerSDK() {
        // Pre-init runs only when consent is missing and the channel asks for it; in every other
        // case, including missing consent on a channel that does not pre-init, the full setup
        // below runs.
        if (!isAgreePolicy && ChannelUtils.shouldPreInit()) {
            preInitDangerSDK()
        } else {
            //推送初始化
            initPushService()
            // bugly 初始化
            initBugly()
            // XMiles 初始化
            initXmilesAdSDK()

            // Sent only after initXmilesAdSDK, so the ad SDK is already initialised with the same
            // channel.
            SceneAdSdk.updateActivityChannel(ChannelUtils.channel)
            // 初始化友盟
            initUMengSDK()
        }
    }

    /**
     * Uses the same sceneAdParams as preInitDangerSDK, then turns off the SDK's lock-screen
     * feature.
     */
    private fun initXmilesAdSDK() {
        SceneAdSdk.init(this, sceneAdParams)
        SceneAdSdk.lockScreen().setEnable(false)
        WebView(this)
    }

    private val sceneAdParams: SceneAdParams
        /**
         * 构建广告SDK的初始化参数
         *
         * @return SceneAdParams
         */
        get() {
            // Builds a new SceneAdParams on every access; the test-environment flag is passed
            // directly and also chooses 0 (test) or 1 for do__4, and the channel,
            // RequestHeaderJson and OaidListener-independent callbacks are wired in here.
            val channel =
                ChannelUtils.channel
            return SceneAdParams.builder().do__16(ServerEnvironment.isTest)
                .do__4(if (ServerEnvironment.isTest) 0 else 1)
                .for__5("YOUR_AD_PLATFORM_APP_ID_1")
                .if__5("YOUR_AD_PLATFORM_APP_ID_2")
                .int__5("YOUR_AD_PLATFORM_APP_ID_1")
                .return__2("YOUR_AD_PLATFORM_APP_ID_3")
                .private__2("YOUR_AD_PLATFORM_APP_ID_4")
                .c("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ==")
                .break__2(channel)
                .this__2("15752")
                .void__2(channel)
                .const__2("1.0.0")
                .if__3(1000)
                .class__2(resources?.getString(R.string.app_name))
                .do__7(SceneAdCallback)
                .final__2("YOUR_WECHAT_APP_ID")
                .throw__2("元")
                .byte__4(false)
                .char__3(false)
                .new__5(false)
                .do__10(RequestHeaderJson)
                .if__4(BeforeLogoutHint::class.java)
                .for__4(TransferActivity::class.java)
                .do__13(ThirdPartyStatistics::class.java)
                .do__17()
        }

    /**
     * 预初始化各种sdk
     */
    private fun preInitDangerSDK() {
        // Umeng pre-init is given the channel and has its logcat output turned off, and the ad SDK
        // is pre-initialised with the same parameters that full init uses later.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.channel)
        // 禁止输出日志到logcat，默认是开启的
        UMConfigure.setLogEnabled(false)

        SceneAdSdk.preInit(this, sceneAdParams)
    }

    /**
     * 初始化Cocos的localStorage
     */
    private fun initCocosLocalStorage() {
        // Logs the init result and does not act on it.
        AppLogger.d("local storage init status = " + Cocos2dxLocalStorage.init(this))
    }


    /**
     * sensorsanalytics初始化
     *
     * @param isFirstOpenApp 是否是第一次打开APP,用于设置用户属性
     */
    private fun initSensorsAnalyticsSDK(isFirstOpenApp: Boolean) {
        // sa初始化
        val saConfigureOptions = SAConfigOptions(ApiUrls.getSensorsUrl())
        // Heat map and SDK logging are turned off before the shared instance is created; identify
        // then runs on that instance, using "15752" plus the device id. The same literal is used
        // for DoraemonKit and the header's prdid.
        saConfigureOptions.enableHeatMap(false)
        saConfigureOptions.enableLog(false)
        SensorsDataAPI.sharedInstance(this, saConfigureOptions)

        SensorsDataAPI.sharedInstance().identify("15752" + NavBarUtils.getDeviceId())

        // 注册基础属性
        AnalyticsTracker.registerBaseProperties(this)
        // 设置用户属性
        if (isFirstOpenApp) {
            // Only on first launch; both group values come from the device id's last character.
            AnalyticsTracker.setUserProfile(isUserTypeA, eightUserType, false)
        }
        AnalyticsTracker.trackAppInstall(this)
        AnalyticsTracker.enableAutoTrack()
    }

    /**
     * From Android P, each WebView process needs its own data directory, so any process whose name
     * differs from "com.jumai.tchbq" gets its process name as the directory suffix.
     */
    private fun webviewSetPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = getProcessName(this)
            //如果不需要保留多进程 Web 数据或者需要在 Android P 中开启多进程 WebView 支持的话都需要进行多进程班 Web 数据目录隔离。
            if ("com.jumai.tchbq" != processName) { //判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
    }

    /**
     * 获取当前进程名称
     * @param context
     * @return 进程名称
     */
    private fun getProcessName(context: Context?): String? {
        // Scans the running processes for the current pid; returns null when the context is null
        // or no entry matches.
        context?.let {
            val manager = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.runningAppProcesses.let { processInfo ->
                processInfo.forEach {
                    if (it.pid == Process.myPid()) {
                        return it.processName
                    }
                }
            }
        }
        return null
    }

    /**
     * 初始化第三方推送
     */
    private fun initPushService() {
        // JPush starts first (except on one channel), then a GetuiPushService is created and kept
        // in mIServicePush.
        initJPush() //接入极光推送

        mIServicePush = GetuiPushService()
        mIServicePush?.initPush(this)
    }

    /**
     * 接入极光推送
     */
    private fun initJPush() {
        // Channel "2940004" skips JPush entirely.
        if ("2940004" == ChannelUtils.channel) {
            return
        }
        JPushInterface.setDebugMode(false) // 关闭调试日志
        JPushInterface.init(this) // 初始化 JPush
    }

    /**
     * 初始化bugly，设置渠道、版本、包名
     */
    private fun initBugly() {
        // Crash reports are tagged with the channel, the version name and the package name, and
        // the device is reported as not a development device.
        val strategy = CrashReport.UserStrategy(this)
        strategy.appChannel = ChannelUtils.channel
        strategy.appVersion = NavBarUtils.getVersionName()
        strategy.appPackageName = packageName
        CrashReport.setIsDevelopmentDevice(this, false)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    /**
     * 初始化友盟的各种SDK，并设置微信APP_ID
     */
    private fun initUMengSDK() {
        // 设置是否输出日志到logcat
        UMConfigure.setLogEnabled(ChannelUtils.isDebug)

        // In the Umeng crash config only Java crash logging is enabled; native, ANR, PA, launch
        // and memory logs are off.
        val config = Bundle() // java崩溃信息开关
        config.putBoolean("enableJavaLog", true)
        config.putBoolean("enableNativeLog", false)
        config.putBoolean("enableANRLog", false)
        config.putBoolean("enablePaLog", false)
        config.putBoolean("enableLaunchLog", false)
        config.putBoolean("enableMemLog", false)
        UMCrash.initConfig(config)
        // 初始化友盟
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtils.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // 初始化友盟分享
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.ryjl.puz.fileprovider")
        // Lets MobclickAgent record uncaught exceptions as well.
        MobclickAgent.setCatchUncaughtExceptions(true)
    }

    /**
     * OAID 初始化
     */
    private fun initMiitSdk() {
        // Runs on the computation scheduler, not the main thread. A cached "oaid" is reused; the
        // MSA SDK is started only when the cache is empty, with OaidListener receiving the result
        // later, and its return code and any exception are only logged.
        Observable.just(1).subscribeOn(ComputationScheduler.getScheduler())
            .subscribe(object : ErrorConsumer<Int?>() {
                override fun accept(integer: Int?) {
                    // OAID 保存在本地，若未获取过，从 MSA SDK 获取。
                    mOaId = PreferenceStore.getString("oaid")
                    if (TextUtils.isEmpty(mOaId)) {
                        try {
                            var nres = MdidSdkHelper.InitSdk(this@AppContext, true, OaidListener)
                            Log.e("aaa", "nres = " + nres)
                        } catch (e: Exception) {
                            Log.e("crash error :", e.toString())
                        }
                    }
                }
            })
    }

    /**
     * Stores the flag in mIsHandlerMessagePush.
     */
    fun isHandlerMessagePush(isHandlerMessagePush: Boolean) {
        mIsHandlerMessagePush = isHandlerMessagePush
    }

    /**
     * A null token becomes an empty string; because the token is kept in the companion, the next
     * requestHeader picks it up.
     */
    fun setToken(token: String?) {
        mAccessToken = token ?: ""
    }

    /**
     * Ignores a PushBean whose cid is already in the list, so each cid appears once. The header
     * uses the first entry, while getPushId returns the last one.
     */
    fun setPushId(pushId: PushBean) {
        try {
            for (pushBean in mPushList) {
                if (pushBean.cid == pushId.cid) {
                    return
                }
            }
            mPushList.add(pushId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the cid of the most recently added entry, or null when the list is empty.
     */
    fun getPushId(): String? {
        if (mPushList.size > 0) {
            val pushBean = mPushList[mPushList.size - 1]
            return pushBean.cid
        }
        return null
    }

    private val mPushList: ArrayList<PushBean> = ArrayList()

    private var mCanShowStart = true

    private val mUserTypeList =
        arrayOf("08", "19", "2a", "3b", "4c", "5d", "6e", "7f")

    fun canShowStart(): Boolean {
        return mCanShowStart
    }

    fun setCanShowStart(canShowStart: Boolean) {
        mCanShowStart = canShowStart
    }

    /**
     * Returns 0 until an activity has started.
     */
    fun getNotchHeight(): Int {
        if (mLastActivity != null) {
            return NotchUtil.getNotchHeight(mLastActivity)
        }
        return 0
    }

    private var needShowAd: Boolean = false

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Outside the main process nothing happens. Otherwise the start screen is shown if allowed,
     * and then any pending adRunable is always cancelled and needShowAd cleared. So a 3-second
     * background stay never shows it, while a 6-second stay can, once per background period.
     */
    override fun onActivityResumed(activity: Activity) {
        if (!shouldInit()) {
            return
        }
        if (canJumpStartActivity(activity)) {
            val intent = Intent(activity, MainGameActivity::class.java)
            intent.putExtra("justShowStart", true)
            // Starts MainGameActivity with justShowStart=true from the resumed activity.
            activity?.startActivity(intent)
        }

        MainThreadRunner.removeCallbacks(adRunable)
        needShowAd = false
        AnalyticsTracker.trackBackToForeground()
    }

    /**
     * Counts the started activity and marks the app as in the foreground.
     */
    override fun onActivityStarted(activity: Activity) {
        mLastActivity = activity
        mForegroundActivityCount++
        isForeground = true
        BannerDialogState.isAppForeground = isForeground
    }

    /**
     * Only when the count reaches 0: records the stop time, marks the app as in the background,
     * and resets adRunable (removed first so only one is ever pending). It also stores -1 under
     * "justActivityType".
     */
    override fun onActivityStopped(activity: Activity) {
        mForegroundActivityCount--
        if (mForegroundActivityCount == 0) {
            BannerDialogState.lastStopTime = System.currentTimeMillis()
            isForeground = false
            BannerDialogState.isAppForeground = isForeground
            MainThreadRunner.removeCallbacks(adRunable)
            MainThreadRunner.postDelayed(adRunable, 5000)
            PreferenceStore.putInt("justActivityType", -1)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }


    companion object {

        /**
         * Filled by OaidListener or from the "oaid" preference; requestHeader reads the preference
         * whenever this is empty.
         */
        var mOaId: String? = null
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppContext


        val requestHeader: RequestHeader
            /**
             * 获取请求的Header
             *
             * @return Request Header
             */
            get() {
                // Builds a new header on every call from the device, version, channel and ad SDK
                // values. The OAID is empty when neither memory nor preferences hold one, the
                // Mustang user number is 0 until the ad SDK is initialised, and the push fields
                // are filled from the first registered PushBean only when one exists.
                val phoneId =
                    PreferenceStore.getString("phoneId")
                val deviceId: String =
                    NavBarUtils.getDeviceId()
                val oaidStr: String?
                if (TextUtils.isEmpty(mOaId)) {
                    oaidStr = PreferenceStore.getString("oaid")
                } else {
                    oaidStr = mOaId
                }
                val header = RequestHeader()
                header.setAccess_token(mAccessToken)
                header.setPversion(1)
                header.setPhoneid(deviceId)
                header.setCversion(NavBarUtils.getVersionCode())
                header.setCversionname(NavBarUtils.getVersionName())
                header.setChannel(ChannelUtils.channel)
                header.setLang(NavBarUtils.getLanguage())
                header.setImei(NavBarUtils.getImei())
                header.setDpi(NavBarUtils.getDpi())
                header.setSys(NavBarUtils.getSys())
                header.setPhone(NavBarUtils.getPhoneModel())
                header.setPlatform("android")
                header.setBrand(NavBarUtils.getBrand())
                header.setPrdid("15752")
                header.setPhoneNumber("")
                header.setDeviceid(NavBarUtils.getDeviceNo())
                header.setOaid(if (oaidStr == null) "" else oaidStr)
                header.setShumeng_query_id(SceneAdSdk.getMdidInfo().getCdid())
                header.setAb_user_type(if (instance.isUserTypeA) "A" else "B")
                header.setEight_user_type(instance.eightUserType)
                header.setMustang_user_number(if (SceneAdSdk.hasSdkInit()) SceneAdSdk.getMustangUserNum() else 0)
                if (instance.mPushList.size > 0) {
                    header.setGt_cid(instance.mPushList[0].cid ?: "")
                    header.setGt_type(instance.mPushList[0].pushType)
                }

                return header
            }

        /**
         * Loaded from "access_token" in the main process's onCreate and replaced by setToken.
         */
        private var mAccessToken: String? = null

        /**
         * Loaded from "isAgreePrivacyAgreement" in onCreate.
         */
        var isAgreePolicy: Boolean = false

        @JvmField
        var isLiveing: Boolean = false
    }
}
