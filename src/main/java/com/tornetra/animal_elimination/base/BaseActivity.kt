/*
 * Gives every activity the same startup steps and stops its background work when it is destroyed.
 * onCreate calls the beforeContentView hook, inflates getLayoutId, styles the status bar with
 * ImmersionBar, then calls init. The activity's MainScope coroutines and the Rx requests
 * registered through addRequest are both stopped in onDestroy, and MobclickAgent is told of each
 * resume and pause.
 */
package com.tornetra.animal_elimination.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.gyf.barlibrary.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.tornetra.animal_elimination.AppContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import unnamed.AppLogger
import unnamed.ToastHelper

/**
 * Delegating to MainScope makes the activity its own coroutine scope, so launch calls run on the
 * main dispatcher until onDestroy calls cancel.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    protected val PERMISSION_ARRAY_INIT = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var mRequestDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        // beforeContentView runs before the layout is inflated, and init runs last, so a
        // subclass's init can rely on the layout and the status bar styling already being in
        // place.
        setContentView(getLayoutId())
        initStatusBar()
        init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * onDestroy cancels the coroutines of this activity's scope, hands every request collected by
     * addRequest to mRequestDisposable, then releases the ImmersionBar state that initStatusBar set
     * up for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
        // Disposing the composite stops every request added through addRequest; a
        // CompositeDisposable that is already disposed also disposes anything added to it later.
        mRequestDisposable.dispose()
        ImmersionBar.with(this).destroy()
    }

    abstract fun getLayoutId(): Int

    open fun beforeContentView() {
    }

    open fun initStatusBar() {
        ImmersionBar.with(this)
            .reset()
            .flymeOSStatusBarFontColor(android.R.color.black)
            .statusBarDarkFont(true, 0.2f)
            .transparentStatusBar()
            .init()
    }

    abstract fun init(savedInstanceState: Bundle?)

    protected fun addRequest(disposable: Disposable?) {
        // A null disposable is ignored, so a caller can pass a possibly null subscription without
        // checking it first.
        if (disposable != null) {
            mRequestDisposable.add(disposable)
        }
    }

    /**
     * Returns the first fragment of the given class hosted by the activity's NavHostFragment.
     */
    fun <F : Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>): F? {
        // Requires the activity's first fragment to be the NavHostFragment: first() throws if the
        // manager holds no fragments, and the cast throws if the first one is of another type.
        val navHostFragment = this.supportFragmentManager.fragments.first() as NavHostFragment

        navHostFragment.childFragmentManager.fragments.forEach {
            // The bare return leaves getFragment with the first matching child, while
            // return@forEach only skips to the next child.
            return if (fragmentClass.isAssignableFrom(it.javaClass)) {
                it as F
            } else {
                return@forEach
            }
        }
        return null
    }

    fun toast(text: String) {
        // No toast is shown once the activity is finishing or destroyed, or for empty text; the
        // toast itself uses the application context.
        if (!this.isFinishing && !this.isDestroyed) {
            if (!TextUtils.isEmpty(text)) {
                ToastHelper.makeText(AppContext.instance, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun toast(resId: Int) {
        val text = getString(resId)
        toast(text)
    }

    /**
     * 跳转到应用详情页面
     */
    protected fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI with this app's own package name opens the system details page for this
        // app.
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    protected val activityName: String
        protected get() = this.javaClass.name

    protected fun logError(log: String) {
        AppLogger.error("\n******************************\n\t\tTag -> $activityName\n\t\tLog -> $log\n******************************\n")
    }
}
