package com.belravel.nba.mobile.home.dma;

import android.util.Log;

import com.auth0.android.jwt.JWT;
import com.belravel.integrations.jalvilix.model.AuthTokenData;
import com.belravel.nba.mobile.home.dma.data.Requirements;

import java.util.Date;
import java.util.List;

/**
 * Process-wide static holder for the current auth token. Each claim accessor decodes the JWT
 * afresh, without caching.
 */
public class DMAManager {

    private static AuthTokenData authToken;

    public static AuthTokenData getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(AuthTokenData authTokenData) {
        authToken = authTokenData;
    }

    /**
     * A token with no exp claim is treated as invalid. Expiry is inclusive: the token is still
     * valid at exactly its expiry millisecond.
     */
    public static boolean isAuthTokenValid() {
        if (authToken == null)
            return false;

        JWT jwt = new JWT(authToken.getAccessToken());
        Date expiration = jwt.getExpiresAt();
        if (expiration == null)
            return false;

        return System.currentTimeMillis() <= expiration.getTime();
    }

    /**
     * Returns an empty string without a token, but may return null when the token lacks the
     * dmaCode claim.
     */
    public static String getDMACode() {
        if (authToken == null) return "";
        JWT jwt = new JWT(authToken.getAccessToken());
        return jwt.getClaim("dmaCode").asString();
    }
    public static String getCountryCode() {
        if (authToken == null) return "";
        JWT jwt = new JWT(authToken.getAccessToken());
        return jwt.getClaim("countryCode").asString();
    }
    public static String getFormFactor() {
        if (authToken == null) return "";
        JWT jwt = new JWT(authToken.getAccessToken());
        return jwt.getClaim("formFactor").asString();
    }
    public static String getPlatform() {
        if (authToken == null) return "";
        JWT jwt = new JWT(authToken.getAccessToken());
        return jwt.getClaim("platform").asString();
    }
    /**
     * Returns false without a token; it may be null when the cellular claim is missing.
     */
    public static Boolean getCellular() {
        if (authToken == null) return false;
        JWT jwt = new JWT(authToken.getAccessToken());
        return jwt.getClaim("cellular").asBoolean();
    }

    /**
     * Checks whether the JWT's platform and form factor match the publish point requirements
     *
     * @param requirements Publish-point authorization requirements
     * @return True if authorized, False otherwise
     */
    public static Boolean checkAuthorization(Requirements requirements) {
        // Authorization requires a platform match first, then a separate form factor match,
        // compared case-insensitively.
        Boolean authorized = false;
        for (String platform : requirements.platform) {
            Log.d("DMAManager", "checkAuthorization() called with: platform = [" + platform + "]");
            if (platform.equalsIgnoreCase(DMAManager.getPlatform())) {
                authorized = true;
                break;
            }
        }

        if (authorized) {
            for (String formFactor : requirements.formFactor) {
                if (formFactor.equalsIgnoreCase(DMAManager.getFormFactor())) {
                    authorized = true;
                    break;
                }
                // Reset on every non-matching entry, so the result is true only if some form
                // factor matches. An empty formFactor list keeps the earlier true.
                authorized = false;
            }
        }


        return authorized;
    }

    /**
     * Check whether the country code in the JWT is included in the publish point auth requirements
     *
     * @param countryCodes Publish-point country code requirements
     * @return True if authorized, False otherwise
     */
    public static Boolean checkCountryCode(List<String> countryCodes) {
        // An empty list yields false, so no country passes without an explicit entry.
        Boolean authorized = false;
        for (String country : countryCodes) {
            if (country.equalsIgnoreCase(DMAManager.getCountryCode())) {
                authorized = true;
                break;
            }
        }
        return authorized;
    }

    /**
     * Checks whether the DMA code included in the JWT is included in list of authorized codes for this point
     *
     * @param dmaCodes List of DMA codes authorized by the point requirements
     * @return True if authorized, False otherwise
     */
    public static Boolean checkDMACode(List<String> dmaCodes) {
        // An empty list yields false; DMA codes are compared case-insensitively against the JWT
        // claim.
        Boolean authorized = false;
        for (String dma : dmaCodes) {
            if (dma.equalsIgnoreCase(DMAManager.getDMACode())) {
                authorized = true;
                break;
            }
        }
        return authorized;
    }

    /**
     * Checks whether any of the authorized networks is among the feed's networks
     *
     * @param authorizedNetworks List of networks authorized by the point requirements
     * @param feedNetworks   List of feed's networks
     * @return True if authorized, False otherwise
     */
    public static Boolean checkNetworks(List<String> authorizedNetworks, List<String> feedNetworks) {
        Boolean authorized = false;
        for (String network : authorizedNetworks) {
            // Only the authorized name is upper-cased, so feedNetworks is expected to hold
            // upper-case names already.
            if (feedNetworks.contains(network.toUpperCase())) {
                authorized = true;

                Log.d("DMAManager", "checkNetworks() called with: network = [" + network + "]");
                break;
            }
        }
        return authorized;
    }
}
