/*
 * Hosts the splash-screen ad and tells its StartViewCallback when to end the splash. The splash
 * ends when the ad fails, is closed or its video ends, or when the app resumes after an ad click.
 * It also ends if 30 seconds pass without the ad showing. One Handler carries both the timeout and
 * the short finish delay, and each scheduling step first clears all of its messages, so at most
 * one of them is pending. The host must report visibility through setVisibleToUser and resumes
 * through onResume. While the user cannot see the view, a finish waits in pendingFinish.
 */
package com.tornetra.animal_elimination.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.xmiles.sceneadsdk.adcore.ad.listener.AdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.AnalyticsTracker
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.bean.UploadEcpmRequest
import unnamed.AppLogger

/**
 * 启动页
 **/
class StartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**启动页广告容器*/
    private var adContainer: FrameLayout? = null

    /**广告是否已加载*/
    private var adLoaded = false

    /**开屏广告是否关闭出现返回*/
    private var adClosed = false

    /**开屏广告是否点击*/
    private var adClicked = false

    /**开屏广告加载时间超时 超时即结束启动页跳过结束状态*/
    private val splashTimeout = 30 * 1000L

    /**开屏广告结束时需要延时一段时间再关闭*/
    private val finishDelay = 100L

    /**广告是否准备就绪*/
    private var adReady = false

    /**广告完成事件是否需要等待*/
    private var pendingFinish = false

    /**开屏广告请求工作类*/
    private var adWorker: AdWorker? = null

    /**activity*/
    private var activity: Activity? = null

    /**开屏总回调*/
    private var finishCallback: StartViewCallback? = null

    /**
     * Shared by the load timeout and the finish delay; it uses the constructing thread's looper,
     * and removeCallbacksAndMessages(null) cancels whichever one is pending.
     */
    private val handler = Handler()

    /**是否第一次进入*/
    private var firstInto = false


    init {
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling pending runnables keeps a timeout or delayed finish from reaching the
        // callback after the view is gone; the ad worker is released too.
        handler.removeCallbacksAndMessages(null)
        adWorker?.destroy()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        adContainer = findViewById(R.id.fl_ad_container)
    }

    /**启动工作方法*/
    fun show(activity: Activity) {
        this.activity = activity
        /**开始开屏加载*/
        loadAd(activity)

        //预加载广告
        SceneAdSdk.preLoadAd()
    }

    fun setFinishStartViewCallback(callback: StartViewCallback) {
        finishCallback = callback
    }

    /**
     * 设置对用户可见
     */
    private var userVisible = false

    fun setVisibleToUser(visible: Boolean) {
        userVisible = visible

        /**延迟消失执行*/
        if (userVisible && pendingFinish) {
            // A finish that was parked while the user could not see the view runs now;
            // pendingFinish itself is not cleared here.
            finishIfAllowed()
        }
    }

    fun setFirstInto(isFirstLoad: Boolean) {
        this.firstInto = isFirstLoad
    }

    /**当前是否经过OnPause方法 准备进入APP True表示进入中 False表示经过OnPause */
    private var resumed = false

    fun onPause() {
        this.resumed = false

    }

    fun onResume() {
        /**广告加载完毕*/
        if (adReady && visibility == View.VISIBLE) {
            // This also requires the view to still be VISIBLE; adReady is already true here, so
            // tryFinish goes straight to finishIfAllowed.
            tryFinish()
        }
        this.resumed = true
    }

    /**
     * True when the ad closed or its video ended while the user could not see the view;
     * finishIfAllowed resets it.
     */
    fun isAdClosed(): Boolean {
        return adClosed
    }

    /*开屏广告具体逻辑入口*/
    private fun loadAd(activity: Activity) {
        // A hidden view starts neither the ad nor the timeout, so nothing from this call will end
        // the splash.
        if (visibility != VISIBLE) {
            AppLogger.log("*** 启动页已隐藏，无法展示广告")
            return
        }
        /**防止广告加载超时*/
        handler.removeCallbacksAndMessages(null)
        // With 30 * 1000 = 30000 ms and no onAdShowed in that time, scheduleFinish runs so the
        // splash cannot hang on a slow load; if the user cannot see the view yet,
        // setVisibleToUser finishes later.
        handler.postDelayed(object : Runnable {
            override fun run() {
                pendingFinish = true
                scheduleFinish()
            }
        }, splashTimeout)
        adContainer?.removeAllViews()
        val adPosition = getStartAdPosition()
        adWorker = AdWorker(
            activity, SceneAdRequest(adPosition), AdWorkerParams().apply {
                setBannerContainer(adContainer)
            },
            object : AdListener() {
                override fun onAdLoaded() {
                    AppLogger.log("*** onAdLoaded")
                    // The ad is shown as soon as it loads; the timeout keeps running until
                    // onAdShowed cancels it.
                    adLoaded = true
                    finishCallback?.onAdLoaded()
                    /**展示开屏广告*/
                    adWorker?.show(activity)
                }

                override fun onAdFailed(msg: String?) {
                    AppLogger.log("*** onAdFailed = $msg")
                    // Failure follows the timeout's route: with the user seeing the view, the
                    // finish runs after finishDelay; otherwise it waits in pendingFinish.
                    pendingFinish = true
                    scheduleFinish()
                    AnalyticsTracker
                        .trackAdEvent(1, "启动页", adPosition, 0)
                }

                override fun onAdClicked() {
                    AppLogger.log("*** onAdClicked")
                    adClicked = true
                    // Back from the ad's page, onResume finishes the splash.
                    adReady = true
                    /**开屏上报*/
                    AnalyticsTracker.trackExposureClick(
                        "启动页开屏广告", "", 5, adPosition, 1
                    )
                }

                override fun onAdShowed() {
                    AppLogger.log("*** onAdShowed")
                    adLoaded = true
                    // Once the ad is on screen the timeout is cancelled, so only close, video end,
                    // failure or a click and resume can end the splash.
                    handler.removeCallbacksAndMessages(null)
                    adWorker?.adInfo?.ecpm?.let { ecpm ->
                        if (ecpm > 0) {
                            ApiClient.post(
                                "/callshow-account/api/user/openScreenECPM",
                                UploadEcpmRequest(ecpm)
                            )
                        }
                    }

                    /**开屏上报*/
                    AnalyticsTracker.trackPushStatus("开屏")
                    AnalyticsTracker.trackExposure(
                        "启动页开屏广告", "", 5, adPosition, 1
                    )
                    AnalyticsTracker
                        .trackAdEvent(1, "启动页", adPosition, 1)
                }

                override fun onAdClosed() {
                    AppLogger.log("*** onAdClosed")
                    pendingFinish = true
                    // Unlike failure, a close finishes at once, without finishDelay, when the user
                    // can see the view.
                    adContainer?.removeAllViews()
                    if (userVisible) {
                        finishIfAllowed()
                    } else {
                        adClosed = true
                    }
                }

                override fun onVideoFinish() {
                    AppLogger.log("*** onVideoFinish")
                    pendingFinish = true
                    if (userVisible) {
                        finishIfAllowed()
                    } else {
                        adClosed = true
                    }
                }
            })
        adWorker?.load()
    }


    /**
     * Only onResume calls this, and only with adReady already set.
     */
    private fun tryFinish() {
        /**广告加载完毕*/
        if (adReady) {
            finishIfAllowed()
        } else {
            adReady = true
        }
    }

    private fun scheduleFinish() {
        // When the user cannot see the view nothing is posted and pendingFinish stays true, so a
        // later setVisibleToUser(true) finishes.
        if (userVisible) {
            /**延迟置回不可见*/
            pendingFinish = false
            // This also cancels the load timeout, so a failure and the timeout cannot both
            // schedule a finish.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    finishIfAllowed()
                }
            }, finishDelay)
        }
    }

    private fun finishIfAllowed() {
        val activity = this.activity
        // A finish is dropped if the activity is missing, destroyed or finishing, or this view is
        // no longer VISIBLE.
        if (activity == null || activity.isDestroyed || activity.isFinishing || visibility != VISIBLE) {
            return
        }
        adClosed = false
        finishCallback?.finishStartView()
    }

    private fun getStartAdPosition(): String {
        return "20007"
    }

    /**
     * Implemented by the host: finishStartView ends the splash, and onAdLoaded fires just before
     * the loaded ad is shown.
     */
    interface StartViewCallback {

        fun finishStartView()

        fun onAdLoaded()
    }

}
