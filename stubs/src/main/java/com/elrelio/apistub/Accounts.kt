/*
 * The API stand-in's accounts: SMS codes it issues and checks, guest and phone logins, and the
 * tokens that later requests carry. Shared by every part through ApiStub.accounts / Req.user.
 */
package com.elrelio.apistub

import com.tencent.imsdk.v2.ImStubServer
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Account(val userid: Int, var mobile: String, val deviceId: String) {
    var nickname = "用户$userid"
    val created = System.currentTimeMillis()
    /** The account's IM identity and token (user/info), registered with the IM stand-in's server. */
    val imIdentify = "u$userid"
    val imToken: String = UUID.randomUUID().toString().replace("-", "").also { ImStubServer.registerAccount(imIdentify, it) }
}

class Accounts {
    private val random = SecureRandom()
    private val ids = AtomicInteger(10000)
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, Account>()
    private val accounts = mutableListOf<Account>()

    /** Issues a new 6-digit code for [mobile]; the "phone" that receives it is [sentCode]. */
    fun sendSms(mobile: String): String {
        if (mobile.isBlank()) throw StubError(400, "请输入手机号")
        val code = (random.nextInt(900000) + 100000).toString()
        smsCodes[mobile] = code
        println("[apistub] SMS code for $mobile: $code")
        return code
    }

    /** The last code sent to [mobile] (what its owner reads on the phone), or null. */
    fun sentCode(mobile: String): String? = smsCodes[mobile]

    /** Checks and uses up the code sent to [mobile]. */
    fun checkSms(mobile: String, code: String) {
        if (code.isEmpty() || smsCodes[mobile] != code) throw StubError(1001, "验证码错误")
        smsCodes.remove(mobile)
    }

    /** The guest account of a device (the same device gets the same guest back). */
    @Synchronized
    fun guest(deviceId: String): Account =
        accounts.firstOrNull { it.mobile.isEmpty() && it.deviceId == deviceId }
            ?: Account(ids.incrementAndGet(), "", deviceId).also { accounts.add(it) }

    /** The account of [mobile], made on its first login. */
    @Synchronized
    fun byMobile(mobile: String, deviceId: String = ""): Account =
        accounts.firstOrNull { it.mobile == mobile }
            ?: Account(ids.incrementAndGet(), mobile, deviceId).also { accounts.add(it) }

    /** Whether [mobile] has an account (its next phone login is no registration). */
    @Synchronized
    fun registered(mobile: String): Boolean = accounts.any { it.mobile == mobile }

    fun newToken(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account }

    fun byToken(token: String): Account? = if (token.isEmpty()) null else tokens[token]

    fun logout(token: String) {
        tokens.remove(token)
    }

    @Synchronized
    fun reset() {
        smsCodes.clear(); tokens.clear(); accounts.clear(); ImStubServer.reset()
    }
}
