/*
 * Implemented by CUEFragment; CUEController calls requestPermissions when RECORD_AUDIO is missing.
 */
package com.selrodor.live;

public interface CUEPermissionController {

    public void requestPermissions(String[] permissions);

    public void onPermissionsAccepted();

}
