package com.tornetra.animal_elimination.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.appupdate.AppUpdateDialog
import com.tornetra.animal_elimination.appupdate.AppUpdateManager
import com.tornetra.animal_elimination.appupdate.AppUpdateService
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.base.utils.DownloadHelper
import com.tornetra.base.utils.PermissionFragment
import com.tornetra.base.utils.SettingsCallback
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.bridge.ICocosBridgeView
import org.cocos2dx.javascript.bridge_interface.CocosInterfaceImpl
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.DownloadTaskEvent

/**
 * The launcher: shows the splash over the game, hosts the game and its bridge, and acts on the
 * game's commands. Started with "justShowStart" (back from the background), it shows only the
 * splash and then finishes.
 */
class MainGameActivity : BaseActivity(), ICocosBridgeView {

    private var bridge: CocosInterfaceImpl? = null
    private var startView: StartView? = null
    private var justShowStart = false

    /** The game asked to hear of this screen's resume and pause. */
    private var onResumeOnPauseEnabled = false

    /** The game handles the back key itself. */
    private var onBackPressedEnabled = false

    override fun getLayoutId(): Int = R.layout.activity_main_game

    override fun init(savedInstanceState: Bundle?) {
        justShowStart = intent.getBooleanExtra("justShowStart", false)
        startView = findViewById<StartView>(R.id.start_view)!!.apply {
            setFinishStartViewCallback(object : StartView.StartViewCallback {
                override fun finishStartView() = removeStartView()

                override fun onAdLoaded() {
                }
            })
            setFirstInto(!justShowStart)
            show(this@MainGameActivity)
        }
        if (justShowStart) {
            return
        }
        bridge = CocosInterfaceImpl(this)
        EventBus.getDefault().register(this)
        PermissionFragment.findOrAddFragment(this)
            .requestPermissions(PERMISSION_ARRAY_INIT.toList(), null, null, SettingsCallback { })
        AppUpdateManager.getInstance().checkUpdate(this, null)
    }

    private fun removeStartView() {
        startView?.let { (it.parent as ViewGroup).removeView(it) }
        startView = null
        if (justShowStart) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        startView?.onResume()
        startView?.setVisibleToUser(true)
        AppUpdateManager.getInstance().resume()
        if (onResumeOnPauseEnabled) {
            Cocos2dxJavascriptJavaBridge.evalString("onResume()")
        }
    }

    override fun onPause() {
        super.onPause()
        startView?.onPause()
        startView?.setVisibleToUser(false)
        AppUpdateManager.getInstance().pause()
        if (onResumeOnPauseEnabled) {
            Cocos2dxJavascriptJavaBridge.evalString("onPause()")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (onBackPressedEnabled) {
            Cocos2dxJavascriptJavaBridge.evalString("onBackPressed()")
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        bridge?.destroy()
        bridge = null
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCocosEvent(event: CocosEvent) {
        when (event.what) {
            CocosEvent.WHAT_FINISH_LAUNCH -> findViewById<View>(R.id.launch_cover)!!.visibility = View.GONE
            CocosEvent.WHAT_EXIT_GAME, CocosEvent.WHAT_EXIT_GAME_ONLINE_OVER_HOUR -> finish()
            CocosEvent.WHAT_DO_NOT_SHOW_START_AD_BACKGROUND -> AppContext.instance.setCanShowStart(false)
            CocosEvent.WHAT_SHOW_CUSTOMER_SERVICE -> startActivity(Intent(this, CustomerServiceActivity::class.java))
            CocosEvent.WHAT_DOWNLOAD_NEW_VERSION_APK -> {
                val data = event.obj as JSONObject
                val url = data.optString(AppUpdateManager.EXTRA_DOWNLOAD_URL)
                startService(
                    Intent(this, AppUpdateService::class.java)
                        .putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, url)
                        .putExtra(
                            AppUpdateManager.EXTRA_FILE_PATH,
                            data.optString(AppUpdateManager.EXTRA_FILE_PATH, AppUpdateDialog.apkFile(this, url).absolutePath)
                        )
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadTaskEvent(event: DownloadTaskEvent) {
        when (event.what) {
            1 -> {
                val data = event.obj as JSONObject
                DownloadHelper.getInstance(this)?.startDownload(
                    data.optInt("taskId"), data.optString("packageName"), data.optString("title"),
                    data.optString("description"), data.optString("downloadUrl")
                )
            }
            // 2 downloaded, 3 installed: the game hears which task page.
            2, 3 -> Cocos2dxJavascriptJavaBridge.evalString("onDownloadTaskEvent(${event.what}, ${event.obj})")
        }
    }

    override fun enableOnResumeOnPause(enable: Boolean) {
        onResumeOnPauseEnabled = enable
    }

    override fun enableOnBackPressed(enable: Boolean) {
        onBackPressedEnabled = enable
    }

    override fun callLoadAdView(json: String) {
        Cocos2dxJavascriptJavaBridge.evalString("onLoadAdView(" + JSONObject.quote(json) + ")")
    }

    override fun callLoadSdkAd(json: String) {
        Cocos2dxJavascriptJavaBridge.evalString("onLoadSdkAd(" + JSONObject.quote(json) + ")")
    }

    override fun getFeedAdContainer(): ViewGroup = findViewById<ViewGroup>(R.id.fl_feed_ad_container)!!

    override fun getActivity(): Activity = this
}
