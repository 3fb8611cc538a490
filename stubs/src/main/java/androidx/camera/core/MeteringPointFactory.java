// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

public abstract class MeteringPointFactory {
    /** Default size of a metering area, as a fraction of the frame. */
    public static final float DEFAULT_POINT_SIZE = 0.15f;

    public final MeteringPoint createPoint(float x, float y) {
        return createPoint(x, y, DEFAULT_POINT_SIZE);
    }

    public final MeteringPoint createPoint(float x, float y, float size) {
        float[] p = convertPoint(x, y);
        return new MeteringPoint(p[0], p[1], size);
    }

    /** Maps a point of the caller's coordinate space to normalized sensor coordinates. */
    protected abstract float[] convertPoint(float x, float y);
}
