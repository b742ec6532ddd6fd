// Stand-in for Twitter Kit core (com.twitter.sdk.android.core, not served): no Twitter session is
// ever opened, so an authorization result is never one of its own.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

/**
 * Ignores every activity result, unlike Twitter Kit, which hands it to the authorize callback.
 */
public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
