// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

import android.graphics.Rect;
import android.media.Image;
import java.nio.ByteBuffer;

/** A camera frame (none is delivered here). */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    int getFormat();

    Rect getCropRect();

    PlaneProxy[] getPlanes();

    Image getImage();

    @Override
    void close();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
