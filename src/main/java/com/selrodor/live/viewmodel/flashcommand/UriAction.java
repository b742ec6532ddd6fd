/*
 * Immutable flash action of type 6 carrying a parsed Uri and an enabled flag.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.net.Uri;

public final class UriAction extends FlashAction {
    public final Uri uri;
    public final boolean enabled;

    UriAction(Uri uri, boolean enabled) {
     super(6);
     this.uri = uri;
     this.enabled = enabled;
    }
}
