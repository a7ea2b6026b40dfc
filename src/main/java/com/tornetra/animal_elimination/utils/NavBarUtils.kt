package com.tornetra.animal_elimination.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.tornetra.animal_elimination.AppContext
import java.util.Locale
import java.util.UUID

/**
 * Device and app facts for the request header.
 */
object NavBarUtils {
    private val context: Context
        get() = AppContext.instance

    fun getDeviceId(): String = DeviceUtils.deviceId(context)

    fun getVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getLanguage(): String = Locale.getDefault().language

    /**
     * Empty without the phone permission, or where the system no longer hands it out.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(): String {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    fun getDpi(): String = context.resources.displayMetrics.densityDpi.toString()

    fun getSys(): String = Build.VERSION.RELEASE

    fun getPhoneModel(): String = Build.MODEL

    fun getBrand(): String = Build.BRAND

    /**
     * A number made for this install on first use and kept in the preferences.
     */
    fun getDeviceNo(): String {
        var deviceNo = PreferenceStore.getString("deviceNo")
        if (deviceNo.isEmpty()) {
            deviceNo = UUID.randomUUID().toString()
            PreferenceStore.putString("deviceNo", deviceNo)
        }
        return deviceNo
    }
}
