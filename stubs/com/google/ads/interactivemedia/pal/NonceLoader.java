// Stand-in for the Google PAL SDK (programmatic access library, not served by the registries here).
// Loading needs no server here; the task completes at once through play-services-tasks.
package com.google.ads.interactivemedia.pal;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class NonceLoader {
    public NonceLoader(Context context) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        if (request.descriptionUrl == null)
            return Tasks.forException(new IllegalArgumentException("description URL is required"));
        return Tasks.forResult(new NonceManager());
    }
}
