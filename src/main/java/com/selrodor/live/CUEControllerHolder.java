/*
 * Mode switching and tone listening control, which CUEFragment forwards to its CUEController.
 */
package com.selrodor.live;

public interface CUEControllerHolder {

    public void setMode(int mode);

    public void startToneListening();

    public void stopToneListening();
}
