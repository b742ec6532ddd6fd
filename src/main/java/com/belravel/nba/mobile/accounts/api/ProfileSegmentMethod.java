/*
 * The path is "/sso/profile/" followed by the segment. A read sends no body and a write posts the
 * values map as a JSON object. After either call, execute() passes any parsed ProfileData to
 * BelravelAccountManager.storeProfile before returning the unchanged result.
 */
package com.belravel.nba.mobile.accounts.api;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.base.SSOMethod;
import com.belravel.nba.mobile.accounts.api.base.SSOResult;
import com.belravel.nba.mobile.accounts.data.ProfileData;

import java.util.Map;

/**
 * Reads the user's profile values of a segment, or writes the given values into it; the values the
 * server answers with join the stored profile.
 */
public class ProfileSegmentMethod extends SSOMethod<ProfileData> {

    public ProfileSegmentMethod(String segment) {
        // A null body makes SSOMethod send a GET.
        super("/sso/profile/" + segment, null, ProfileData.class);
    }

    public ProfileSegmentMethod(String segment, Map<String, String> values) {
        // A non-null map makes SSOMethod POST it as JSON, e.g. {"first_name":"Sam"}.
        super("/sso/profile/" + segment, values, ProfileData.class);
    }

    @Override
    public SSOResult<ProfileData> execute() {
        SSOResult<ProfileData> result = super.execute();
        // Only a parsed profile is stored; on an error the stored profile is left as it was.
        if (result.resource != null)
            BelravelAccountManager.storeProfile(result.resource);
        return result;
    }
}
