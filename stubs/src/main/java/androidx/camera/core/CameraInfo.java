// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    LiveData<Integer> getTorchState();
}
