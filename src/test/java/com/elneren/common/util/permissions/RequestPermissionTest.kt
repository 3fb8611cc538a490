/*
 * Asks a ComponentActivity for the camera permission through requestPermission, then plays back
 * the platform's denial through onRequestPermissionsResult. It checks that the request reached the
 * platform, that nothing was reported before the answer, and that only the err callback fired,
 * once.
 */
package com.elneren.common.util.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import com.hjq.permissions.permission.PermissionLists
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RequestPermissionTest {

    @Test
    fun cameraRequestReportsDeniedWhenThePlatformDeniesIt() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val outcome = mutableListOf<String>()

        activity.requestPermission(
            arrayOf(PermissionLists.getCameraPermission()),
            title = "相机权限",
            content = "用于拍照搜题",
            success = { outcome += "granted" },
            err = { outcome += "denied" },
        )
        // Runs the work posted to the main looper so that the request reaches the platform.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // The platform was asked for the camera and nothing was reported yet.
        val request = shadowOf(activity).lastRequestedPermission
        // Robolectric's shadow records the last permission request made, so a non-null value shows
        // that the request got this far.
        assertNotNull(request)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        assertEquals(emptyList<String>(), outcome)

        // The result sends back the same request code and permissions, so it is matched to this
        // request, with the single camera entry denied.
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        // Lets the callbacks posted after the result run before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Exactly one "denied" and no "granted".
        assertEquals(listOf("denied"), outcome)
    }
}
