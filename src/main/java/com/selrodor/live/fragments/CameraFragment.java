/*
 * Base for fragments that show a camera preview on a TextureView while listening for tones. On
 * attach, it looks up the permission and controller-holder callbacks. Once the view exists, it
 * registers as the surface listener. When the surface becomes available, it opens the camera type
 * picked by the subclass (unless the cameraDisabled flag is set), configures it for the surface
 * size, display rotation and autofocus, then calls onCameraReady. Destroying the surface releases
 * the camera. Tone listening starts in onResume and stops in onPause through the holder.
 * Subclasses change behaviour by overriding the capture, recorder, autofocus and camera-type
 * hooks.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.LiveFlags;
import com.selrodor.live.R;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.utils.SupportFragmentUtils;

public abstract class CameraFragment extends PlaybackFragment implements TextureView.SurfaceTextureListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "a";
    /**
     * Runtime permissions needed for capture: microphone and camera.
     */
    protected static final String[] CAPTURE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private final CameraController mCameraController = new CameraController();

    private CUEControllerHolder mCueControllerHolder;
    private CUEPermissionController mPermissionController;

    protected CameraController getCameraController() {
        return mCameraController;
    }

    protected CUEControllerHolder getCueControllerHolder() {
        return mCueControllerHolder;
    }

    /**
     * Returning Integer.MIN_VALUE means no camera is opened at all.
     */
    protected abstract int getCameraType();

    protected CUEPermissionController getPermissionController() {
        return mPermissionController;
    }

    protected boolean hasAutoFocus() {
        return false;
    }

    protected boolean hasRecorder() {
        return false;
    }

    protected boolean isCaptureEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    /**
     * Default is to start the preview; subclasses can override this to do more once the camera is
     * configured.
     */
    protected void onCameraReady(SurfaceTexture surfaceTexture) {
        mCameraController.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopToneListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        startToneListening();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Integer.MIN_VALUE means no camera is to be opened
        final int cameraType = LiveFlags.cameraDisabled.get() ? Integer.MIN_VALUE : getCameraType();
        if (cameraType == Integer.MIN_VALUE) {
            return;
        }
        try {
            // If opening throws a RuntimeException, the user sees the generic error and configure
            // and onCameraReady are skipped.
            mCameraController.open(requireContext(), cameraType, isCaptureEnabled(), hasRecorder());
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not initialize camera");
            displayGenericErrorMessage();
            return;
        }

        final Display display = requireActivity().getWindowManager().getDefaultDisplay();
        // This is the display's Surface rotation constant, and it is passed to configure along
        // with the surface size.
        final int orientation = display.getRotation();
        final boolean autoFocus = hasAutoFocus();

        mCameraController.configure(surfaceTexture, width, height, orientation, autoFocus);

        onCameraReady(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Stub
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mCameraController.release();

        // Returning true lets the TextureView release the SurfaceTexture itself once the camera
        // has let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Stub
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextureView textureView = view.findViewById(R.id.cue_texture_view);

        // If the layout has no cue_texture_view, no surface callbacks arrive and the camera is
        // never opened.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        } else {
            Log.w(TAG, "Fail to get TextureView by R.id.cue_texture_view ID");
        }
    }

    protected void startToneListening() {
        // Depends on the holder set in onAttach, which always runs before onResume and onPause.
        mCueControllerHolder.startToneListening();
    }

    protected void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }
}
