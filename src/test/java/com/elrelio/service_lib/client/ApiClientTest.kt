package com.elrelio.service_lib.client

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AuthorReq
import com.elrelio.service_lib.api.bean.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // before the app starts, so ApiClient is built on the stand-in's base URL
            ApiStub.start()
        }
    }

    @Before
    fun resetServer() {
        ApiStub.reset()
        // a device online has a validated network (Robolectric's default one isn't), which HttpRequest checks
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun requestReturnsTheStandInsData() = runBlocking {
        val resp = ApiClient.retrofit().majorflagList()

        assertEquals(200, resp.code)
        // The order of the flags is part of the expectation, not only the set.
        assertEquals(listOf(1, 2, 8, 32), resp.data.map { it.majorFlag })
    }

    @Test
    fun serverErrorReachesTheCallerWithItsMessage() {
        var error: HttpError? = null
        var profile: ComResp<Profile>? = null
        // no token stored: the stand-in answers code 401
        HttpRequest.create().request({ ApiClient.retrofit().userProfile() }).apply {
            onSuccess = { profile = it }
            onError = { error = it }
        }

        // The wait gives up after 10 seconds without failing; if neither callback ran, the next
        // line fails on a null error.
        waitFor { error != null || profile != null }

        assertEquals(401, error!!.code)
        assertEquals("登录已失效，请重新登录", error!!.message)
    }

    @Test
    fun guestThenPhoneLoginGivesATokenThatLaterRequestsCarry() = runBlocking {
        val api = ApiClient.retrofit()
        // loginWay 5 with a device openId is the guest login; it needs no code.
        val guest = api.author(AuthorReq(loginWay = 5, openId = "mba_device_1"))
        assertEquals(200, guest.code)
        SessionController.saveSession(guest.data.token)
        // A guest's profile has an empty mobile, which the phone login later fills.
        assertEquals("", api.userProfile().data.mobile)

        val mobile = "13800138000"
        assertEquals(200, api.sms(mobile).code)
        val code = ApiStub.accounts.sentCode(mobile)
        assertNotNull(code)

        // Picks a code that surely differs from the real one: "111111" when the sent code is
        // "000000", otherwise "000000".
        val wrong = api.author(AuthorReq(loginWay = 2, mobile = mobile, authCode = if (code == "000000") "111111" else "000000"))
        assertEquals(1001, wrong.code)

        val phone = api.author(AuthorReq(loginWay = 2, mobile = mobile, authCode = code!!))
        assertEquals(200, phone.code)
        // A phone login issues a new token instead of reusing the guest's.
        assertNotEquals(guest.data.token, phone.data.token)
        SessionController.saveSession(phone.data.token)

        val profile = api.userProfile()
        assertEquals(mobile, profile.data.mobile)
        // The profile reports the token it was requested with, which shows the saved session is
        // sent with the request.
        assertEquals(phone.data.token, profile.data.token)
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each round so posted
     * callbacks run; it returns silently on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
