/*
 * Switches the camera flash between torch and off by reading the Camera parameters, changing only
 * the flash mode and writing them back. Both methods are synchronized on the instance, so the two
 * read-modify-write sequences never interleave.
 */
package com.selrodor.live.camera;

import android.hardware.Camera;

class CameraTorchController implements TorchControl {
    private final Camera camera;

    CameraTorchController(Camera camera) {
        this.camera = camera;
    }

    @Override
    public synchronized void enableTorch() {
        // Any RuntimeException from getting or setting parameters is dropped, so callers get no
        // signal when the torch did not switch.
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    public synchronized void disableTorch() {
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException ignore) {
        }
    }
}
