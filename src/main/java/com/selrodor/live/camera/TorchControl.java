/*
 * Two calls that switch the torch on and off.
 */
package com.selrodor.live.camera;

public interface TorchControl {
    void enableTorch();

    void disableTorch();
}
