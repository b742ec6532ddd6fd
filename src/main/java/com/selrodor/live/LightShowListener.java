/*
 * Callbacks for a light show starting with its tone, ending normally, or being canceled.
 */
package com.selrodor.live;

import com.selrodor.live.model.CUETone;

public interface LightShowListener {

    public void onLightShowStarted(final CUETone tone);

    public void onLightShowEnded();

    public void onLightShowCanceled();

}
