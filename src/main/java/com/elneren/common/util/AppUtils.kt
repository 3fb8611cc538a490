/*
 * Reads version and foreground state of installed packages through the application context from
 * Utils.getApp(). It also builds and starts an install intent for a package archive file. Version
 * lookups return "" or 0 for an empty name or an unknown package, so callers never see the lookup
 * exception. Installing goes from installApp(String) to installApp(File), which checks that the
 * file exists, then to getInstallAppIntent, which picks the URI form by API level.
 */
package com.elneren.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.elneren.common.Utils
import java.io.File

fun getAppPackageName() = Utils.getApp().packageName

fun getAppVersionName(packageName: String?) : String {
    // Returns early, before the PackageManager is touched.
    if (packageName.isNullOrEmpty()) {
        return ""
    }
    var ver: String? = ""
    try {
        val mPackageManager = Utils.getApp().packageManager
        val pi = mPackageManager.getPackageInfo(packageName, 0)
        ver = pi?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    // versionName can itself be null, so a null result is also turned into "".
    return if (ver.isNullOrEmpty()) "" else ver
}

fun getAppVer(packageName: String?) : Int {
    if (packageName.isNullOrEmpty()) {
        return 0
    }
    var versionCode = 0
    try {
        val mPackageManager = Utils.getApp().packageManager
        val pi = mPackageManager.getPackageInfo(packageName, 0)
        versionCode = pi?.versionCode ?: 0
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionCode
}
/**
 * 判断app是否处在前台
 */
fun isAppForeground(packageName: String) : Boolean {
    val am = Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val appProcesses = am.runningAppProcesses
    if (appProcesses == null || appProcesses.isEmpty())
        return false
    for (app in appProcesses) {
        // The process name must equal the package name, and importance must be exactly
        // IMPORTANCE_FOREGROUND, so a merely visible app gives false.
        if (app.processName == packageName && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            return true
    }
    return false
}

/**
 * 是否安装app
 */
fun isAppInstalled(pkgName: String?) : Boolean {
    val pkgManager = Utils.getApp().packageManager
    return try {
        // The returned info is ignored; reaching the next line without NameNotFoundException is
        // what means installed.
        pkgManager.getApplicationInfo(pkgName ?: return false, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}


fun installApp(filePath: String) {
    if (FileUtils.isFileExists(filePath)) {
        installApp(File(filePath))
    }
}

private fun getInstallAppIntent(file: File, isNewTask: Boolean): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    val data: Uri
    // Below API 24 a plain file URI is used. From 24 on, a FileProvider content URI is built with
    // the authority from CommonUtils.fileProviderAuthority, and read access is granted on the
    // intent.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        data = Uri.fromFile(file)
    } else {
        val authority: String = CommonUtils.fileProviderAuthority(Utils.getApp())
        data = FileProvider.getUriForFile(Utils.getApp(), authority, file)
        // Assigning flags replaces earlier ones; NEW_TASK is later added with addFlags, so this
        // read grant is kept.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }
    Utils.getApp().grantUriPermission(Utils.getApp().packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(data, "application/vnd.android.package-archive")
    return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
}

/**
 * 安装app
 *
 * @param file 文件
 */
fun installApp(file: File) {
    if (!FileUtils.isFileExists(file)) {
        return
    }
    // NEW_TASK is always requested because the application context, not an activity, starts it.
    Utils.getApp().startActivity(getInstallAppIntent(file, true))
}
