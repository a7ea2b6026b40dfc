/*
 * Runs runtime permission requests through a view-less fragment attached to an activity, then
 * passes the outcome to callbacks supplied by the caller. findOrAddFragment gives the caller one
 * instance per activity. requestPermissions stores the callbacks before asking the system, because
 * the answer arrives later in onRequestPermissionsResult. startForSettingsResult and
 * onActivityResult hand control back through settingsCallback after the settings screen closes.
 * Lifecycle events are also forwarded to SensorsDataAutoTrackHelper, and views are cached by id.
 */
package com.tornetra.base.utils

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 权限处理的fragment
 */
internal class PermissionFragment : Fragment() {

    companion object {

        /**
         * Reuses the fragment registered under TAG, or creates and adds one if none is found.
         */
        fun findOrAddFragment(activity: Activity): PermissionFragment {
            var fragment = activity.fragmentManager.findFragmentByTag(TAG) as? PermissionFragment
            if (null == fragment) {
                fragment = PermissionFragment()
                activity.fragmentManager
                    .beginTransaction()
                    .add(fragment, TAG)
                    .commitAllowingStateLoss()
                // Runs the commit at once, so the fragment is added before it is returned and a
                // later lookup by TAG finds it.
                activity.fragmentManager.executePendingTransactions()
            }
            return fragment
        }

        /**
         * Shared by the add and the lookup, which is how findOrAddFragment reuses an existing
         * instance.
         */
        private const val TAG = "EasyPermission:PermissionFragment"

        /**
         * 权限申请的request code
         */
        private const val PERMISSION_REQUEST_CODE = 23742

        /**
         * 跳转设置界面的request code
         */
        private const val SETTINGS_REQUEST_CODE = 11432
    }

    /**
     * 权限申请的结果回调，权限申请的最终结果回调
     */
    private var resultCallback: ((permissionGranted: Boolean) -> Unit)? = null

    /**
     * 权限彻底拒绝时候的回调
     */
    private var alwaysDenyCallback: AlwaysDenyCallback? = null

    /**
     * 从设置界面回来时候的回调
     */
    private var settingsCallback: SettingsCallback? = null

    /**
     * 权限请求
     *
     * @param permissions 权限列表
     */
    fun requestPermissions(
        permissions: List<String>,
        resultCallback: ((permissionGranted: Boolean) -> Unit)?,
        alwaysDenyCallback: AlwaysDenyCallback? //总是拒绝时候的callback
        , settingsCallback: SettingsCallback //从设置界面回来的callback
    ) {
        // Each call replaces the callbacks from the previous request.
        this.resultCallback = resultCallback
        this.alwaysDenyCallback = alwaysDenyCallback
        this.settingsCallback = settingsCallback
        requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
    }

    /**
     * 启动设置界面，并监听返回结果
     *
     * @param intent 跳转设置界面的Intent
     */
    fun startForSettingsResult(intent: Intent) {
        // The return is caught in onActivityResult under SETTINGS_REQUEST_CODE.
        startActivityForResult(intent, SETTINGS_REQUEST_CODE)
    }

    /**
     * 直接判定为权限拒绝
     */
    fun notifyResultDenied() {
        // Reports a denial without asking the system; does nothing if no result callback has been
        // stored.
        resultCallback?.invoke(false)
    }

    /**
     * 权限处理的回调方法
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results from any other request code are ignored.
        if (PERMISSION_REQUEST_CODE != requestCode) {
            return
        }
        val permissionsDenied = mutableListOf<String>()
        var index = 0
        // The index pairs each result with the permission at the same position; for permissions
        // [A, B] with results [GRANTED, DENIED], only B is collected.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionsDenied.add(permissions[index])
            }
            index++
        }
        // If any denied permission returns false from shouldShowRequestPermissionRationale, the
        // whole denied list goes to alwaysDenyCallback and resultCallback is skipped; without that
        // callback, a denial simply reports false.
        if (permissionsDenied.isNotEmpty() && alwaysDenyCallback != null) {
            for (permission in permissionsDenied) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    //如果是彻底拒绝，则回调这里
                    alwaysDenyCallback?.onAlwaysDeny(permissionsDenied.toTypedArray(), activity)
                    return
                }
            }
        }
        // Reports true only when no entry was denied, which also holds when grantResults is empty.
        resultCallback?.invoke(permissionsDenied.isEmpty())
    }

    /**
     * 来自app设置界面的回调方法
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are not read; the callback only gets the activity.
        if (SETTINGS_REQUEST_CODE != requestCode) {
            return
        }
        //检测权限的结果
        settingsCallback?.onSettingsReturn(activity)
    }

    /**
     * Below API 23 this always returns true; from API 23 the permission must be granted and also
     * not revoked by policy.
     */
    fun hasPermission(permission: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED && !activity.packageManager.isPermissionRevokedByPolicy(
                permission, activity.packageName
            )
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its stored callbacks across configuration changes, so a late
        // result still reaches them.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use; an id is looked up with findViewById only while its cached
     * entry is null, and null is returned when the fragment has no view.
     */
    fun findCachedView(id: Int): View? {
        val theViewCache =
                viewCache ?: HashMap<Int, View?>().also {
            viewCache = it
        }
        var view = theViewCache[id]
        if (view == null) {
            val fragmentView = this.view ?: return null
            view = fragmentView.findViewById(id)
            theViewCache[id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here stops it returning views from a destroyed hierarchy.
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Visibility and lifecycle changes are reported to SensorsDataAutoTrackHelper here and in
        // the overrides below.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(
            this,
            isVisibleToUser
        )
    }
}
