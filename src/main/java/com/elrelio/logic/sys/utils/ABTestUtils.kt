/*
 * Reads boolean switches from AppGallery Connect remote config and turns each into a callback: one
 * triggers a log upload, one picks between two login flows, and one picks between two
 * phone-binding flows. Each entry point fetches and applies the values, logs every merged key and
 * value, then reads one key. The login choice is also saved to shared preferences, so isForceLogin
 * can answer later without a fetch. When a fetch fails, the first callback runs, and fetchRemote
 * uploads nothing.
 */
package com.elrelio.logic.sys.utils

import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elrelio.logic.R

object ABTestUtils {
    /**
     * 华为的AppGallery Connect
     */

    private const val SP_KEY_AB_TEST_FORCE_LOGIN = "ab_test_force_Login"

    fun isForceLogin(): Boolean {
        // Returns false until theLogin has finished a successful fetch at least once; after that,
        // the last stored choice persists across launches.
        return SPUtils.getInstance().getBoolean(SP_KEY_AB_TEST_FORCE_LOGIN, false)
    }

    fun fetchRemote(upload: () -> Unit) {
        val config = AGConnectConfig.getInstance()
        // A cache interval of 0 means every call asks the server for values instead of reusing a
        // recent fetch.
        config.fetch(0)
            .addOnSuccessListener {
                config.apply(config.loadLastFetched())
                showAllValues()
                val isUpload: Boolean = config.getValueAsBoolean("UPLOAD_LOG")
                if (isUpload) {
                    upload.invoke()
                }
            }
            .addOnFailureListener {
                // A failed fetch never calls upload; it only logs whatever values are currently
                // merged.
                showAllValues()
            }
    }

    fun theLogin(aTest: () -> Unit, bTest: () -> Unit) {
        val config = AGConnectConfig.getInstance()
        // The XML defaults are applied before fetching, so the keys read below have values even
        // when the server omits them.
        config.applyDefault(R.xml.remote_config)
        config.fetch(0)
            .addOnSuccessListener {
                config.apply(it)
                showAllValues()
                val isForceLogin: Boolean = config.getValueAsBoolean("FORCE_LOGIN")
                // A true FORCE_LOGIN runs bTest and stores true; a false one runs aTest and stores
                // false.
                val forceLogin = if (isForceLogin) {
                    bTest.invoke()
                    true
                } else {
                    aTest.invoke()
                    false
                }
                SPUtils.getInstance().put(SP_KEY_AB_TEST_FORCE_LOGIN, forceLogin)
            }
            .addOnFailureListener {
                // On failure aTest runs but nothing is stored, so isForceLogin keeps its previous
                // value.
                aTest.invoke()
            }
    }

    private fun abTestBindPhone(aTest: () -> Unit, bTest: () -> Unit) {
        val config = AGConnectConfig.getInstance()
        config.applyDefault(R.xml.remote_config)
        config.fetch(0)
            .addOnSuccessListener {
                config.apply(it)
                showAllValues()
                val isBindPhone: Boolean = config.getValueAsBoolean("BIND_PHONE")
                // Unlike theLogin, a true flag here runs aTest and a false one runs bTest.
                if (isBindPhone) {
                    aTest.invoke()
                }
                if (!isBindPhone) {
                    bTest.invoke()
                }
            }
            .addOnFailureListener {
                aTest.invoke()
            }
    }

    private fun showAllValues() {
        // mergedAll holds the defaults combined with the applied values; every pair goes into one
        // debug message, one key:value per line.
        val allMap = AGConnectConfig.getInstance().mergedAll
        val builder = StringBuilder()
        for ((key, value) in allMap) {
            builder.append(key).append(":").append(value).append("\n")
        }
        logD("ABTest $builder")
    }


}
