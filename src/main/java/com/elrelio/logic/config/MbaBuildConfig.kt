/*
 * The app's build settings. Values come from assets/mba_build_config.properties, which ships with
 * the app; a system property mba.<key> replaces a key at run time (read on every call, so a test
 * can point base_url at its own server). Every address points at this machine, and the keys and
 * ids that only the maker holds are left empty. The three switches of the debug dialog are kept in
 * SPUtils and take effect on the next start.
 */
package com.elrelio.logic.config

import com.elneren.common.Utils
import com.elneren.common.util.SPUtils
import java.util.Properties

object MbaBuildConfig {

    private const val SETTINGS_FILE = "mba_build_config.properties"

    private val settings: Properties by lazy {
        Properties().apply { Utils.app.assets.open(SETTINGS_FILE).use { load(it) } }
    }

    private fun value(key: String): String =
        System.getProperty("mba.$key") ?: settings.getProperty(key, "").trim()

    fun baseUrl() = value("base_url")

    fun baseUrlMock() = value("base_url_mock").ifEmpty { baseUrl() }

    /** 网页域名（不含 www. 与 .com） */
    fun baseWebUrl() = value("web_domain")

    fun schoolDetailUrl() = value("school_detail_url")

    fun mockDetailUrl() = value("mock_detail_url")

    fun scheme() = value("scheme")

    /** 快递单号查询地址（空：base_url 下的 poll/query.do） */
    fun logisticsQueryUrl() = value("logistics_query_url").ifEmpty { baseUrl() + "poll/query.do" }

    /** 构建类型：这里只有正式包 */
    fun debug() = false

    fun isDebugMode() = SPUtils.getInstance().getBoolean("mba_debug_mode", false)

    fun setDebugMode(debug: Boolean) = SPUtils.getInstance().put("mba_debug_mode", debug, true)

    fun isHDProd() = SPUtils.getInstance().getBoolean("mba_hd_prod_mode", false)

    fun setHDprodMode(hdProd: Boolean) = SPUtils.getInstance().put("mba_hd_prod_mode", hdProd, true)

    fun isHttpDnsEnable() = SPUtils.getInstance().getBoolean("mba_http_dns_enable", false)

    fun setHttpDnsEnable(enable: Boolean) = SPUtils.getInstance().put("mba_http_dns_enable", enable, true)

    fun aesKey() = value("aes_key")

    fun aesIv() = value("aes_iv")

    fun signAesKey() = value("sign_aes_key")

    fun signAesIv() = value("sign_aes_iv")

    fun defaultSignKey() = value("default_sign_key")

    /** 站内网页签名的 AES 密钥（16/24/32 字节） */
    fun browserSignKey() = value("browser_sign_key")

    fun dnsId() = value("dns_id")

    fun dnsKey() = value("dns_key")

    fun dnsAppKey() = value("dns_app_key")

    fun wechatAppIdForLogin() = value("wechat_app_id_login")

    fun wechatAppSecretForLogin() = value("wechat_app_secret_login")

    fun wechatAppIdForPay() = value("wechat_app_id_pay")

    fun eWxAppId() = value("ewx_app_id")

    fun eWxAgentId() = value("ewx_agent_id")

    fun eWxSchema() = value("ewx_schema")

    fun qqAppId() = value("qq_app_id")

    fun sinaAppId() = value("sina_app_id")

    fun vodAppId() = value("vod_app_id").toIntOrNull() ?: 0

    fun timAppId() = value("tim_app_id")

    fun cosAppId() = value("cos_app_id")

    fun cosBucket() = value("cos_bucket")

    fun cosRegion() = value("cos_region")

    fun buglyAppId() = value("bugly_app_id")

    fun uMengSecret() = value("umeng_secret")

    fun xiaomiPushAppId() = value("xiaomi_push_app_id")

    fun xiaomiPushAppKey() = value("xiaomi_push_app_key")

    fun oppoAppKey() = value("oppo_app_key")

    fun oppoSecret() = value("oppo_secret")

    fun meizuAppId() = value("meizu_app_id")

    fun meizuAppKey() = value("meizu_app_key")
}
