/*
 * Opens app store pages with VIEW intents that carry market-style URIs. appStoreInstall and
 * launchAppStore use the caller's own package name with the generic market scheme and check
 * resolveActivity before doing anything. openAppMarket picks a store package and URI scheme from
 * the lowercased Build.BRAND and pins the intent to that package. The two brand helpers open one
 * store's detail or comments screen directly. Every function catches exceptions, so a missing
 * store gives false or does nothing.
 */
package com.elneren.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

/**
 * Only checks that some activity can resolve the market link for this app's own package; nothing
 * is launched.
 */
fun Context.appStoreInstall():Boolean{
    try {
      val uri = Uri.parse("market://details?id=$packageName")
     val goToMarket = Intent(Intent.ACTION_VIEW, uri)
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      if (goToMarket.resolveActivity(packageManager) != null) {
        return true
      }
    } catch (e: Exception) {
      return false
    }
    return false
  }

fun Context.launchAppStore() {
  try {
    val uri = Uri.parse("market://details?id=${packageName}")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Without this check, startActivity would throw on a device with no store.
    if (goToMarket.resolveActivity(packageManager) == null) {
      return
    }
    startActivity(goToMarket)
  }catch (e : Exception){

  }
}

fun openAppMarket(context: Context, pkgName: String){
  val intent: Intent
  try {
    var packName = ""
    var marketUrl = "market://details?id="
    // 判断手机品牌
    when (Build.BRAND.lowercase()) {
      "xiaomi", "redmi" -> { // 小米/红米
        packName = "com.xiaomi.market"
        marketUrl = "mimarket://details?id="
      }

      "huawei", "honor" -> { // 华为/荣耀
        packName = "com.huawei.appmarket"
        marketUrl = "appmarket://details?id="
      }

      "vivo" -> { // vivo
        packName = "com.bbk.appstore"
        marketUrl = "vivoMarket://details?id="
      }

      "oppo", "oneplus", "realme" -> { // oppo/一加/真我
        // The store package chosen depends on the API level: one name from Q (29) up, another
        // below it.
        packName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          "com.heytap.market"
        } else {
          "com.oppo.market"
        }
        marketUrl = "oppomarket://details?packagename="
      }

      else -> {
      }
    }

    if(TextUtils.isEmpty(marketUrl)){
      marketUrl = "market://details?id="
    }
    intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + pkgName))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Other brands resolve the generic market link with any store
    if (packName.isNotEmpty()) {
      intent.setPackage(packName)
    }
  } catch (e: Exception) {
    e.printStackTrace()
    Log.e("LuckyDogUtils", "手机无应用商店")
    return
  }
  try {
    // Kept outside the first try so that intent is definitely assigned here; a failure to start is
    // swallowed without a log.
    context.startActivity(intent)
  } catch (_: Exception) {}
}


fun toHuaWeiMarketDetails(context: Context, pkgname: String?): Boolean {
  try {
    val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
    intent.setPackage("com.huawei.appmarket")
    intent.putExtra("APP_PACKAGENAME", pkgname)
    // True means the activity started; a missing store throws and gives false.
    context.startActivity(intent)
    return true
  } catch (e: Exception) {
    return false
  }
}

/**
 * 跳转小米应用评分
 *
 * @param context Context
 * @param pkgname 要跳转的应用包名
 * @return 是否成功
 */
fun toXiaomiMarketDetails(context: Context, pkgname: String): Boolean {
  try {
    val intent = Intent("android.intent.action.VIEW", Uri.parse("mimarket://comments?id=$pkgname"))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addCategory("android.intent.category.BROWSABLE")
    intent.setPackage("com.xiaomi.market")
    context.startActivity(intent)
    return true
  } catch (e: Exception) {
    return false
  }
}
