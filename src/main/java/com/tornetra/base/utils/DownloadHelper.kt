/*
 * Process-wide singleton that downloads APKs through the system DownloadManager, installs each one
 * when its download finishes, and opens the app once the system reports the package added.
 * startDownload records the requesting page in two maps, one keyed by download id and one by
 * package name. The two receivers registered in init read and clear those maps, and they post
 * DownloadTaskEvent codes over EventBus as each stage is reached.
 */
package com.tornetra.base.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import java.io.File
import java.util.LinkedHashMap
import org.greenrobot.eventbus.EventBus
import unnamed.DownloadTaskEvent

class DownloadHelper private constructor(private val context: Context) {

    private var downloadReceiver: BroadcastReceiver? = null
    private var packageReceiver: BroadcastReceiver? = null
    /**
     * Maps download id to page. An entry lives from enqueue until the completion broadcast for
     * that id, whatever the outcome, and isPageDownloading reads this map.
     */
    private var downloadPages: MutableMap<Long, Int> = LinkedHashMap()
    /**
     * Maps package name to page. The entry is kept after the download finishes and is cleared only
     * when that package is reported added.
     */
    private var packagePages: MutableMap<String, Int> = LinkedHashMap()
    private val downloadManager: DownloadManager? =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    companion object {
        private var instance: DownloadHelper? = null

        fun getInstance(context: Context): DownloadHelper? {
            if (instance == null) {
                synchronized(DownloadHelper::class.java) {
                    if (instance == null) {
                        // Stores the application context so the singleton does not keep the
                        // caller's activity or service alive.
                        instance = DownloadHelper(context.applicationContext)
                    }
                }
            }
            return instance
        }
    }

    /**
     * Runs after the field initializers above because Kotlin runs them in declaration order.
     * Moving it higher would let the receiver fields' null initializers overwrite what
     * registerReceivers assigns.
     */
    init {
        registerReceivers()
    }

    private fun registerReceivers() {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, intent.action)) {
                    val downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1
                    )
                    // 下载失败时不通知完成，也不安装
                    val successful = downloadManager!!.query(DownloadManager.Query().setFilterById(downloadId)).use {
                        // The download counts as successful only if a row exists for the id and
                        // its status equals STATUS_SUCCESSFUL. Unknown ids and pending, paused or
                        // failed rows all count as failure.
                        it.moveToFirst() && it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                    }
                    // The tracking entry is dropped even on failure, so the page stops counting as
                    // downloading. Code 2 is posted only on success.
                    if (downloadPages.containsKey(downloadId)) {
                        //下载完成
                        if (successful) {
                            EventBus.getDefault()
                                .post(DownloadTaskEvent(2, downloadPages[downloadId]))
                        }
                        downloadPages.remove(downloadId)
                    }
                    // Installation goes ahead for any successful download id, whether tracked or
                    // not.
                    if (!successful) {
                        return
                    }

                    //开始安装
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N the installer gets the DownloadManager's content URI, and
                        // nothing is installed when that is null.
                        val uri = downloadManager!!.getUriForDownloadedFile(downloadId)
                        if (uri != null) {
                            AppUtils.installApkFromUri(uri, context)
                        }
                    } else {
                        // Before N, the local file path is read from the download row and
                        // installed through a file URI.
                        val query = DownloadManager.Query()
                        query.setFilterById(downloadId)
                        var cursor: Cursor? = null
                        var path: String? = null
                        try {
                            cursor = downloadManager!!.query(query)
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(
                                    cursor.getColumnIndex(
                                        DownloadManager.COLUMN_LOCAL_FILENAME
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor?.close()
                        }
                        if (path != null) {
                            AppUtils.installApkFromPath(path, this@DownloadHelper.context)
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        context.registerReceiver(downloadReceiver, intentFilter)

        packageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.action)) {
                    val data = intent.data
                    // For a package: URI, the scheme-specific part is the bare package name.
                    val packageName = data!!.schemeSpecificPart
                    // Only packages started by startDownload are acted on: code 3 is posted, the
                    // entry is removed and the app is opened.
                    if (packagePages.containsKey(packageName)) {
                        //安装完成
                        EventBus.getDefault()
                            .post(DownloadTaskEvent(3, packagePages[packageName]))
                        packagePages.remove(packageName)

                        //拉起应用
                        AppUtils.openApp(context, packageName)
                    }
                }
            }
        }
        val packageIntentFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        // PACKAGE_ADDED carries a package: data URI, so the filter must name that scheme or
        // nothing matches.
        packageIntentFilter.addDataScheme("package")
        context.registerReceiver(packageReceiver, packageIntentFilter)
    }

    fun startDownload(
        page: Int,
        packageName: String,
        title: String?,
        description: String?,
        downloadUrl: String
    ) {
        //已安装，拉起应用
        if (AppUtils.isAppInstalled(context, packageName)) {
            // An already installed package skips everything else: the app is launched and code 3
            // is posted without downloading.
            AppUtils.launchApp(context, packageName)
            EventBus.getDefault().post(DownloadTaskEvent(3, page))
            return
        }
        if (downloadManager == null) {
            return
        }
        val downloadUri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(downloadUri)
        var fileName: String
        // The file name is the title, or the text after the last slash of the URL when the title
        // is empty, with ".apk" appended if missing. For example, a URL ending in /files/app with
        // no title gives app.apk, and the title Demo gives Demo.apk.
        if (TextUtils.isEmpty(title)) {
            val lastSlashIndex = downloadUrl.lastIndexOf("/")
            fileName = downloadUrl.substring(lastSlashIndex + 1)
        } else {
            fileName = title!!
        }
        if (!fileName.endsWith(".apk")) {
            fileName += ".apk"
        }
        // This must name the same folder the request below writes to, Downloads/<own package
        // name>, so a file left by an earlier download is found here.
        var folderPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + File.separator + context.packageName
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File(folderPath + File.separator + fileName)
        //跳转到安装
        if (file.exists()) {
            // An existing file is reused: code 2 is posted and the file is installed directly,
            // with no new request and no tracking entries.
            EventBus.getDefault().post(DownloadTaskEvent(2, page))
            AppUtils.installApkFromPath(file.absolutePath, context)
            return
        }
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            context.packageName + File.separator + fileName
        )
        // With no description, the text is the title followed by a fixed suffix, or only the
        // suffix when the title is null.
        request.setDescription(if (TextUtils.isEmpty(description)) (title ?: "") + "新版本下载" else description)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setMimeType("application/vnd.android.package-archive")
        request.allowScanningByMediaScanner()
        request.setVisibleInDownloadsUi(true)
        val id = downloadManager.enqueue(request)
        downloadPages[id] = page
        packagePages[packageName] = page
        Toast.makeText(context, "已进入后台下载", Toast.LENGTH_SHORT).show()
    }

    fun isPageDownloading(page: Int): Boolean {
        // Searches values, so it scans all pending downloads and is true if any of them belongs to
        // the page.
        return downloadPages.containsValue(page)
    }
}
