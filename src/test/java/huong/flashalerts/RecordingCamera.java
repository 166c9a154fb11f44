package huong.flashalerts;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's camera, which also records the flash modes that are set, the preview texture and
 * the release of the camera whose torch was set, so that tests can follow the alert threads. A
 * camera that the garbage collector finalizes is released too: only the torch's camera counts.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
    static final List<String> flashModes = new CopyOnWriteArrayList<>();
    static volatile SurfaceTexture previewTexture;
    static volatile RecordingCamera torch;
    static volatile boolean released;

    /** Forgets what was recorded and the singletons and listener that an earlier test left. */
    static void reset() {
        flashModes.clear();
        previewTexture = null;
        torch = null;
        released = false;
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(FlashManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CallState.class, "listener", null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits long enough for an alert thread to have set the torch, had one been started. */
    static void assertNothingBlinks() throws InterruptedException {
        Thread.sleep(300);
        assertTrue(flashModes.isEmpty());
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        torch = this;
        flashModes.add(params.getFlashMode());
        super.setParameters(params);
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    @Implementation
    protected void release() {
        super.release();
        if (this == torch) {
            released = true;
        }
    }
}
