// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusMeteringAction {
    private final List<MeteringPoint> points;

    private FocusMeteringAction(List<MeteringPoint> points) {
        this.points = Collections.unmodifiableList(points);
    }

    public static class Builder {
        private final List<MeteringPoint> points = new ArrayList<>();

        public Builder(MeteringPoint point) {
            points.add(point);
        }

        public Builder addPoint(MeteringPoint point) {
            points.add(point);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(new ArrayList<>(points));
        }
    }
}
