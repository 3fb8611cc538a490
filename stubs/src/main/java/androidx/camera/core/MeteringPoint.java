// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

/** A point on the sensor in normalized coordinates (0..1), with the size of its metering area. */
public class MeteringPoint {
    private final float x;
    private final float y;
    private final float size;

    public MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
