// Stand-in for CameraX (androidx.camera, not served): the camera here delivers no frame (nothing reaches the
// preview or an analyzer); a bound camera has zoom 1 only and no flash unit (see notes/stubs-sdk.md).
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Binds the camera to a lifecycle. The camera here delivers no frame: the use cases bound to it
 * never receive anything. Its zoom range is 1..1, it has no flash unit (the torch stays OFF and
 * enableTorch(true) fails), and focusing reports no success.
 */
public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private ProcessCameraProvider() {}

    /**
     * The returned future is already done and holds the single instance; in CameraX this future
     * may complete later, once the camera service has started.
     */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        return ImmediateFuture.of(instance);
    }

    /**
     * Ignores the owner, the selector and the use cases, and returns a new camera on every call;
     * CameraX instead attaches the use cases to the lifecycle and returns the camera they are
     * bound to.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        return new NoFrameCamera();
    }

    /**
     * Does nothing here; in CameraX it unbinds every use case bound through this provider.
     */
    public void unbindAll() {}

    private static final class NoFrameCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState() {
            @Override
            public float getZoomRatio() {
                return 1f;
            }

            @Override
            public float getMinZoomRatio() {
                return 1f;
            }

            @Override
            public float getMaxZoomRatio() {
                return 1f;
            }
        });
        private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }

        @Override
        public LiveData<Integer> getTorchState() {
            return torchState;
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            return ImmediateFuture.of(new FocusMeteringResult(false));
        }

        @Override
        public ListenableFuture<Void> cancelFocusAndMetering() {
            return ImmediateFuture.of(null);
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            if (ratio < 1f || ratio > 1f) return ImmediateFuture.failed(new IllegalArgumentException("zoom ratio out of range: " + ratio));
            return ImmediateFuture.of(null);
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            if (torch) return ImmediateFuture.failed(new IllegalStateException("no flash unit"));
            return ImmediateFuture.of(null);
        }
    }

    /** A future that is already done, with a value or a failure; listeners run at once on their executor. */
    private static final class ImmediateFuture<V> implements ListenableFuture<V> {
        private final V value;
        private final Throwable failure;

        private ImmediateFuture(V value, Throwable failure) {
            this.value = value;
            this.failure = failure;
        }

        public static <V> ListenableFuture<V> of(V value) {
            return new ImmediateFuture<>(value, null);
        }

        public static <V> ListenableFuture<V> failed(Throwable failure) {
            return new ImmediateFuture<>(null, failure);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() throws ExecutionException {
            if (failure != null) throw new ExecutionException(failure);
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
