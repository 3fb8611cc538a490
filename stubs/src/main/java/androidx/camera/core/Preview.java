// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

public class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {}

    /** Where the preview would be drawn; no frame is ever sent to it. */
    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    /** A surface that receives preview frames. */
    public interface SurfaceProvider {}

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
