package com.selrodor.live.utils.audio;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.selrodor.live.R;
import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.ValueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks which onboarding screens and runtime permissions are shown, which the user skipped, and
 * whether terms were accepted, all in the "settings" preferences.
 */
public class PermissionState {
    // Keys of onboarding screens that are not runtime permissions
    public static final HashSet<String> noPermissionKeys = new HashSet<>(1);

    static {
        noPermissionKeys.add("event");
    }

    private final SharedPreferences prefs;
    private final String[] requiredPermissions;
    private final List<String[]> groups;
    private final Context context;
    private final Map<String, Boolean> permissionStates = new HashMap<>();

    private PermissionState(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", 0);
        Resources res = context.getResources();
        boolean permissionRecordAudio = res.getBoolean(R.bool.cue_show_microphone_screen);
        boolean showOnboardingEvent = res.getBoolean(R.bool.cue_show_onboarding_event_screen);
        boolean bleNotifications = res.getBoolean(R.bool.cue_ble_notifications);

        // Marks which keys count as enabled for PermissionGroup.granted; location is always false
        // here even when it is requested.
        permissionStates.put("event", showOnboardingEvent);
        permissionStates.put(Manifest.permission.RECORD_AUDIO, permissionRecordAudio);
        permissionStates.put(Manifest.permission.CAMERA, true);
        permissionStates.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        permissionStates.put(Manifest.permission.ACCESS_FINE_LOCATION, false);

        List<String> permissions = new ArrayList<>();
        if(permissionRecordAudio) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(bleNotifications){
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Order matters: it follows the onboarding order, microphone first when enabled and
        // location last.
        requiredPermissions = new String[permissions.size()];
        permissions.toArray(requiredPermissions);

        // Each array is one onboarding screen; camera and storage share a screen, so they are
        // asked together.
        groups = new ArrayList<>();
        if(showOnboardingEvent) {
            groups.add(new String[]{"event"});
        }
        if(permissionRecordAudio) {
            groups.add(new String[]{Manifest.permission.RECORD_AUDIO});
        }
        groups.add(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if(bleNotifications) {
            groups.add(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }

    }

    /**
     * Combines the fixed list with the broadcast permissions (only when BLE notifications are on)
     * and drops any the user skipped. The result can hold duplicates, because the concat does not
     * dedupe.
     */
    public String[] getMissingPermissions(Context context) {
        Resources res = context.getResources();
        boolean bleNotifications = res.getBoolean(R.bool.cue_ble_notifications);
        String[] notificationPermissions = new String[0];
        if(bleNotifications) {
            CUEBroadcastLifecycle lifeCycle = new CUEBroadcastLifecycle(context);
            notificationPermissions = lifeCycle.getRequiredPermissions();
        }
        String[] allPermissions = ValueUtils.concat(this.requiredPermissions, notificationPermissions);
        Set<String> skipped = getSkippedPermissions();
        // With nothing skipped the combined array is returned without copying.
        if (skipped.isEmpty()) {
            return allPermissions;
        }
        List<String> filtered = new ArrayList<>(allPermissions.length);
        String[] permissions = allPermissions;
        int length = permissions.length;
        int i = 0;
        while (i < length) {
            String permission = permissions[i];
            if (!skipped.contains(permission)) {
                filtered.add(permission);
            }
            i++;
        }
        allPermissions = new String[filtered.size()];
        filtered.toArray(allPermissions);
        return allPermissions;
    }

    /**
     * True when checkPermissions reports any of the missing, unskipped permissions, so a skipped
     * permission never forces the screens again.
     */
    public boolean needsPermissions() {
        String[] missing = getMissingPermissions(context);
        return SupportFragmentUtils.checkPermissions(context, missing) != null;
    }

    public boolean hasAcceptedTerms() {
        return prefs.getBoolean("pref:terms", false);
    }

    public static PermissionState create(Context context) {
        return new PermissionState(context);
    }

    /**
     * A key without an entry in permissionStates reads as null and is treated as disabled.
     */
    private boolean anyPermissionEnabled(String[] permissions) {
        String[] permissions2 = permissions;
        int length = permissions2.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                return false;
            }
            if (this.permissionStates.get(permissions2[i]) == Boolean.TRUE) {
                return true;
            }
            i += 1;
        }

    }

    /**
     * Replaces the whole skipped set; it does not merge with what was stored before.
     */
    public void setSkippedPermissions(String[] permissions) {
        prefs.edit().putStringSet("pref:skipped_permissions", new HashSet<>(Arrays.asList(permissions))).apply();
    }

    /**
     * An empty or null section clears both the section and its timestamp, so the two keys are
     * always set or removed together.
     */
    public void setSection(String section) {
        if (TextUtils.isEmpty(section)) {
            prefs.edit().remove("pref:section").remove("pref:section_timestamp").apply();
        } else {
            prefs.edit().putString("pref:section", section).putLong("pref:section_timestamp", System.currentTimeMillis()).apply();
        }
    }

    public String getSection() {
        return prefs.getString("pref:section", null);
    }

    /**
     * Maps missing permissions to onboarding screens in group order. Example: missing {CAMERA, X},
     * where X is in no group, gives the camera/storage group followed by X appended to it. Null or
     * empty input returns no groups, including the event screen.
     */
    public PermissionGroup[] getPermissionGroups(String[] newMissing) {
        if (newMissing == null || newMissing.length == 0) {
            return new PermissionGroup[0];
        }
        Set<String> missing = new HashSet<>(Arrays.asList(newMissing));
        List<PermissionGroup> selected = new ArrayList<>(groups.size());
        Iterator<String[]> it = groups.iterator();
        while (it.hasNext()) {
            boolean groupSelected = false;
            String[] next = it.next();
            for (String nextS : next) {
                String permission = nextS;
                // Non-permission keys such as "event" are always added, even if none of the
                // missing permissions relate to them.
                if (noPermissionKeys.contains(permission)) {
                    selected.add(new PermissionGroup(next));
                } else {
                    // A group is added once, even if several of its members are missing; every
                    // member is then removed from the leftover set.
                    if (!groupSelected && missing.contains(permission)) {
                        selected.add(new PermissionGroup(next));
                        groupSelected = true;
                    }
                    missing.remove(permission);
                }
            }

        }
        // Permissions outside the known groups are appended to the last group
        if (!missing.isEmpty()) {
            // If no group was selected this removes from an empty list, so leftovers rely on at
            // least one group having been added.
            PermissionGroup lastGroup = (PermissionGroup) selected.remove(selected.size() - 1);
            String[] leftoverArray = new String[missing.size()];
            missing.toArray(leftoverArray);
            selected.add(new PermissionGroup(ValueUtils.concat(lastGroup.permissions, leftoverArray)));
        }
        PermissionGroup[] groups = new PermissionGroup[selected.size()];
        selected.toArray(groups);
        return groups;
    }

    private Set<String> getSkippedPermissions() {
        // Returns an empty set when skips were never stored.
        return prefs.getStringSet("pref:skipped_permissions", Collections.emptySet());
    }

    /**
     * One onboarding screen; granted is true when any of its keys is enabled in permissionStates.
     */
    public class PermissionGroup {
        public final boolean granted;
        public final String[] permissions;

        private PermissionGroup(String[] permissions) {
            this.granted = PermissionState.this.anyPermissionEnabled(permissions);
            this.permissions = permissions;
        }
    }
}
