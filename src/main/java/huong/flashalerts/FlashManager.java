/*
 * Drives the camera flash for alerts through the android.hardware.Camera API and one shared
 * instance. createThreadToStartFlashAlert returns an unstarted thread, which callers must start
 * themselves. When run, the thread opens the camera if none is held and toggles torch mode a given
 * number of cycles, with a delay taken from the blink speed and flash type. It then stops the
 * preview and releases the camera. setStop lets another thread end the loop early through a
 * volatile flag shared by every thread this instance creates.
 */
package huong.flashalerts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import java.io.IOException;

public class FlashManager {
    private Camera mCamera;
    private Parameters mParams;
    private Context mContext;
    /**
     * Read by the loop on the flash thread and written from receivers and the activity, so it is
     * volatile.
     */
    private volatile boolean isStop = false;
    private static FlashManager instance;

    private FlashManager(Context context) {
        this.mContext = context;
    }

    private FlashManager(Context context, Camera mCamera, Parameters mParams) {
        this.mContext = context;
        this.mCamera = mCamera;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * Both overloads create the same single instance; once it exists their arguments are ignored,
     * so a camera passed to the three-argument form matters only on the very first call.
     */
    public static FlashManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashManager.class) {
                if (instance == null) {
                    instance = new FlashManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static FlashManager getInstance(Context context, Camera mCamera,
            Parameters mParams) {
        if (instance == null) {
            synchronized (FlashManager.class) {
                if (instance == null) {
                    instance = new FlashManager(context.getApplicationContext(),
                            mCamera, mParams);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new flash state, which is true only when a camera is held and torch mode was
     * set.
     */
    public boolean turnOnFlashlight() {
        boolean isTurnedOn = false;
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            mParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParams);
            isTurnedOn = true;
        }
        return isTurnedOn;

    }

    /**
     * Always returns false, so toggleFlashLight reports the flash as off afterwards; torch mode is
     * switched off only when it is currently on.
     */
    public boolean turnOffFlashLight() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            if (mParams.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                mParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParams);
            }
        }
        return false;
    }

    /**
     * Takes the current state and returns the new one; the loop feeds the result back in, so
     * starting from false the sequence is on, off, on, off.
     */
    public boolean toggleFlashLight(boolean isFlashOn) {
        if (!isFlashOn) {
            return turnOnFlashlight();
        }
        return turnOffFlashLight();
    }

    @SuppressLint("NewApi")
    public Thread createThreadToStartFlashAlert(final long timesFlash, int delay, final boolean isFlashOn) {
        // The flag is cleared when the thread is created, not when it starts, and the clear also
        // reaches any thread from this instance that is already running.
        isStop = false;
        // The delay is fixed at creation, so later changes to blink speed or flash type affect
        // only new threads.
        final long delayTime = convertDelayTime(delay);
        Thread flashAlerts = new Thread() {
            public void run() {
                try {
                    boolean flashOn = isFlashOn;
                    // Reuses a camera already held, for example one still open from a thread that
                    // has not finished.
                    if (mCamera == null) {
                        try {
                            mCamera = Camera.open();
                            mCamera.setPreviewDisplay(null);
                            try {
                                // Flash type 1 gives the camera a SurfaceTexture preview target
                                // before startPreview; a NoClassDefFoundError while loading
                                // SurfaceTexture is caught, so the alert goes on without it.
                                if (AppPreferences.getInstance(mContext)
                                        .getFlashType() == 1) {
                                    SurfaceTexture surftex = new SurfaceTexture(110);
                                    mCamera.setPreviewTexture(surftex);
                                }
                            } catch (NoClassDefFoundError e) {
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mCamera.startPreview();
                    }

                    // Each cycle is two toggles, each followed by a sleep; for example, timesFlash
                    // 20 at speed 3 with flash type 0 gives 40 toggles of 1200 ms, about 48
                    // seconds.
                    for (int i = 0; i < (timesFlash * 2); i++) {
                        flashOn = toggleFlashLight(flashOn);
                        sleep(delayTime);
                        // Stopping waits for an off step, so the loop does not exit with the torch
                        // left on.
                        if (isStop && !flashOn) {
                            break;
                        }
                    }
                    // Releasing and clearing mCamera makes the next thread open the camera afresh.
                    if (mCamera != null) {
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return flashAlerts;
    }

    /**
     * Maps blink speed 1..9 to the sleep per toggle in milliseconds, with higher speed giving a
     * shorter sleep. Any other value, including 0 and the default 10, falls to the shortest entry.
     * Flash type 1 uses 1300 down to 500 in 100 ms steps; other types use 4000 down to 50.
     */
    private long convertDelayTime(int delayTime) {
        long returnDelayTime = 3000;
        if (AppPreferences.getInstance(mContext).getFlashType() == 1) {
            switch (delayTime) {
                case 1:
                    returnDelayTime = 1300;
                    break;
                case 2:
                    returnDelayTime = 1200;
                    break;
                case 3:
                    returnDelayTime = 1100;
                    break;
                case 4:
                    returnDelayTime = 1000;
                    break;
                case 5:
                    returnDelayTime = 900;
                    break;
                case 6:
                    returnDelayTime = 800;
                    break;
                case 7:
                    returnDelayTime = 700;
                    break;
                case 8:
                    returnDelayTime = 600;
                    break;
                case 9:
                    returnDelayTime = 500;
                    break;
                default:
                    returnDelayTime = 500;
                    break;
            }
        } else {

            switch (delayTime) {
                case 1:
                    returnDelayTime = 4000;
                    break;
                case 2:
                    returnDelayTime = 3000;
                    break;
                case 3:
                    returnDelayTime = 1200;
                    break;
                case 4:
                    returnDelayTime = 600;
                    break;
                case 5:
                    returnDelayTime = 400;
                    break;
                case 6:
                    returnDelayTime = 300;
                    break;
                case 7:
                    returnDelayTime = 100;
                    break;
                case 8:
                    returnDelayTime = 80;
                    break;
                case 9:
                    returnDelayTime = 50;
                    break;
                default:
                    returnDelayTime = 50;
                    break;
            }
        }
        return returnDelayTime;
    }

}
