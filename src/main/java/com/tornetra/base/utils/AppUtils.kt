/*
 * Stateless helpers that check installed packages and running services, launch apps, and hand an
 * APK to the system installer. Installing runs through three calls: installApkFromPath turns a
 * path into a content or file URI depending on SDK level, installApkFromUri builds the view
 * intent, and startIntent turns any launch exception into false.
 */
package com.tornetra.base.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File

object AppUtils {
    /**
     * 判断服务是否正在运行
     *
     * @param context     上下文
     * @param serviceName 服务名字(完整的类名)
     * @return true ：服务在运行   false ：服务没有运行
     */
    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = am
            .getRunningServices(Int.MAX_VALUE)
        // Matches the full class name exactly, returns on the first match, and returns false when
        // no entry matches.
        for (i in serviceList.indices) {
            if (serviceName == serviceList[i].service.className) {
                return true
            }
        }
        return false
    }

    fun isAppInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false
        }
        var packageInfo: PackageInfo? = null
        // getPackageInfo throws for a package that is not installed; catching it leaves
        // packageInfo null, so the result is false.
        try {
            packageInfo = context.packageManager.getPackageInfo(packageName!!, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo != null
    }

    fun installApkFromUri(uri: Uri?, context: Context?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets a non-activity context, such as the application context DownloadHelper
        // passes, start the installer.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the URI is a content URI, so the installer must be granted read
            // permission to open it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startIntent(context!!, intent)
    }

    fun installApkFromPath(path: String?, context: Context?) {
        val file = File(path)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fvfileProvider", so a FileProvider declared
            // with exactly that authority is required for this call to succeed.
            uri = FileProvider.getUriForFile(
                context!!,
                context.packageName + ".fvfileProvider",
                file
            )
        } else {
            uri = Uri.fromFile(file)
        }
        installApkFromUri(uri, context)
    }

    fun launchApp(context: Context, packageName: String?): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName!!)
        return startIntent(context, intent)
    }

    fun openApp(context: Context, pkgName: String?): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(pkgName!!)
        ActivityLauncher.launch(context, intent)
        // Returns true whatever the launch outcome.
        return true
    }

    fun startIntent(context: Context, intent: Intent?): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
