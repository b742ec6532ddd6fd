/*
 * Completion listener for a Task<Void> that passes a success or failure message string to a static
 * CastRemoteDisplayLocalService method. On failure it also reports a Status built from code 2202
 * to the callback held in zzby.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzad implements OnCompleteListener<Void> {

    private final CastRemoteDisplayLocalService zzco;

    zzad(CastRemoteDisplayLocalService service) {
        this.zzco = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$10400(this.zzco, "Unable to stop the remote display, result unsuccessful");
            // The error callback is reported only when zzby currently returns a non-null
            // reference.
            if (this.zzco.zzby.get() != null) {
                zzco.zzby.get().onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.access$10400(this.zzco, "remote display stopped");
        }
        // Runs after both branches, so null is passed on whether or not the task succeeded.
        CastRemoteDisplayLocalService.access$13600(this.zzco, null);
    }
}
