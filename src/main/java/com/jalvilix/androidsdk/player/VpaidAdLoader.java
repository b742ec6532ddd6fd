/*
 * Hands VAST ads to a VPAID view for loading, inside a lifecycle component whose reset does
 * nothing.
 */
package com.jalvilix.androidsdk.player;

import com.jalvilix.androidsdk.util.VastAd;

public class VpaidAdLoader extends PlayerLifecycle {

    private JalvilixVpaidView vpaidView;

    public VpaidAdLoader(JalvilixVpaidView vpaidView) {
        this.vpaidView = vpaidView;
    }

    @Override
    protected void reset() {

    }

    public void loadAd(VastAd vpaidAd) {
        vpaidView.loadAd(vpaidAd);
    }
}
