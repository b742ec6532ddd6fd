/*
 * Runnable that, when run, passes the stored service and notification settings to a static
 * CastRemoteDisplayLocalService method, so that call can be posted and run later.
 */
package com.google.android.gms.cast;

final class zzac implements Runnable {

    private final CastRemoteDisplayLocalService zzco;
    private final CastRemoteDisplayLocalService.NotificationSettings zzcs;

    zzac(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzco = service;
        this.zzcs = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$11900(this.zzco, this.zzcs);
    }
}
