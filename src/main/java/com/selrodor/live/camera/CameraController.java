/*
 * Owns at most one open camera and drives its torch from a main-thread Handler. open releases any
 * previous camera before opening a new one; setPreviewSurface then needs an open camera and sets
 * preview size, focus, orientation and the rotation that takePicture later reports. Torch calls go
 * through TorchControl and do nothing while no camera is open. The strobe is a tick that reposts
 * itself on the handler and reads mStrobeStart, mStrobeStop and mPeriod; these fields are
 * unsynchronized and shared with that tick. release, turnOn and turnOff remove every pending
 * handler task, timed torch changes and strobe ticks alike.
 */
package com.selrodor.live.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

/**
 * One camera of the live screens over the android.hardware.Camera API: preview on a
 * SurfaceTexture, a JPEG capture, and the torch (on, off, for a time, and a strobe). Camera type
 * 1 is the front camera; any other type (the light show's -1) opens the back camera, which holds
 * the torch.
 */
public class CameraController {

    public interface CameraCallback {
        void onPictureTaken(byte[] data, int rotation);

        void onShutter();
    }

    /**
     * Uses the main looper, so strobe ticks, timed torch changes and picture callbacks all run on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Camera mCamera;
    private int mCameraId;
    private int mPictureRotation;
    private TorchControl mTorch;

    /**
     * The strobe period in ms; setPeriod keeps it at 2 or more, so half a period is at least 1 ms.
     */
    private int mPeriod = 100;
    /**
     * Both times use uptimeMillis, and -1 means no strobe start or no stop time is set.
     */
    private long mStrobeStart = -1;
    private long mStrobeStop = -1;

    private final Runnable mStrobeTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            // The strobe ends when it was never started or when the stop time has been reached.
            if (mStrobeStart < 0 || (mStrobeStop >= 0 && now >= mStrobeStop)) {
                stopStrobe();
                return;
            }
            // Before the start time the tick does nothing but repost itself.
            if (now >= mStrobeStart) {
                // The torch is on in the first half of each period.
                final boolean on = ((now - mStrobeStart) % mPeriod) < mPeriod / 2;
                if (on) {
                    torchOn();
                } else {
                    torchOff();
                }
            }
            // Ticks every half period, for example every 50 ms for a period of 100, and never less
            // than 1 ms.
            mHandler.postDelayed(this, Math.max(1, mPeriod / 2));
        }
    };

    /**
     * Opens the camera; the torch needs no capture and no preview. Throws RuntimeException when
     * the camera can't be opened.
     */
    public void open(Context context, int cameraType, boolean captureEnabled, boolean hasRecorder) {
        release();
        final int facing = cameraType == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        mCameraId = CameraUtils.findCameraIdByFacing(facing);
        mCamera = Camera.open(mCameraId);
        if (mCamera == null) {
            throw new RuntimeException("No camera " + mCameraId);
        }
        // The torch is bound to this camera and is cleared again in release.
        mTorch = new CameraTorchController(mCamera);
    }

    public void configure(SurfaceTexture surfaceTexture, int width, int height, int displayRotation, boolean autoFocus) {
        setPreviewSurface(surfaceTexture, width, height, displayRotation, autoFocus);
    }

    public void setPreviewSurface(SurfaceTexture surfaceTexture, int width, int height, int displayRotation, boolean autoFocus) {
        if (mCamera == null) {
            return;
        }
        // rotations[0] sets the preview's display orientation, and rotations[1] is stored for the
        // pictures.
        final int[] rotations = CameraUtils.getCameraRotations(displayRotation, mCameraId);
        mPictureRotation = rotations[1];
        final Camera.Parameters params = mCamera.getParameters();
        // When no size is found, the camera keeps its current preview size.
        final Camera.Size size = CameraUtils.getOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        // Continuous-picture focus is set only when it is both requested and supported; otherwise
        // the focus mode is left unchanged.
        if (autoFocus && params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(rotations[0]);
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // Wrapped so callers get an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void release() {
        // The strobe is stopped first so that its torchOff still finds mTorch set.
        stopStrobe();
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mTorch = null;
        }
    }

    /**
     * The JPEG and the rotation that makes it upright go to the callback, on the main thread
     * whatever thread asks for the picture.
     */
    public void takePicture(final CameraCallback callback) {
        if (mCamera == null) {
            return;
        }
        // Captured when the picture is requested, so a later setPreviewSurface cannot change the
        // rotation reported for this picture.
        final int rotation = mPictureRotation;
        // The raw callback is null, so only the shutter and JPEG callbacks fire.
        mCamera.takePicture(() -> mHandler.post(callback::onShutter), null,
                (data, camera) -> mHandler.post(() -> callback.onPictureTaken(data, rotation)));
    }

    public void turnOn() {
        // Clears pending timed changes and strobe ticks so they cannot override this state.
        mHandler.removeCallbacksAndMessages(null);
        torchOn();
    }

    public void turnOff() {
        mHandler.removeCallbacksAndMessages(null);
        torchOff();
    }

    public void turnOnFor(long duration) {
        turnOn();
        // Since turnOn has just cleared the handler, this delayed off is the only pending task,
        // and a later turnOn or turnOff cancels it.
        mHandler.postDelayed(this::torchOff, duration);
    }

    public void turnOffFor(long duration) {
        turnOff();
        mHandler.postDelayed(this::torchOn, duration);
    }

    public void setPeriod(int period) {
        mPeriod = Math.max(2, period);
    }

    /**
     * Starts the strobe offset milliseconds from now.
     */
    public void setOffset(long offset) {
        // Posting after removeCallbacks keeps a single tick chain running, and uptimeMillis is the
        // same clock the tick reads.
        mStrobeStart = SystemClock.uptimeMillis() + offset;
        // Clears any earlier stop time, so stopAt has to be called after this method, as strobe
        // does.
        mStrobeStop = -1;
        mHandler.removeCallbacks(mStrobeTick);
        mHandler.post(mStrobeTick);
    }

    /**
     * Stops the strobe at the given time, counted from now like the offset.
     */
    public void stopAt(long time) {
        mStrobeStop = SystemClock.uptimeMillis() + time;
    }

    public void stopStrobe() {
        mHandler.removeCallbacks(mStrobeTick);
        // The torch is turned off only when a strobe start is set.
        if (mStrobeStart >= 0) {
            mStrobeStart = -1;
            torchOff();
        }
    }

    public void strobe(long offset, long duration, int period) {
        setPeriod(period);
        setOffset(offset);
        // The stop time is counted from now, so strobe(1000, 3000, 200) starts at +1000 ms, stops
        // at +4000 ms and flashes 100 ms on, 100 ms off.
        stopAt(offset + duration);
    }

    private void torchOn() {
        if (mTorch != null) {
            mTorch.enableTorch();
        }
    }

    private void torchOff() {
        if (mTorch != null) {
            mTorch.disableTorch();
        }
    }
}
