/*
 * Checks DMAManager's static token state against an unsigned token built in the test. The token
 * goes in through setAuthToken, and every later check reads its claims, so the order of calls
 * matters and the token set last stays for whatever runs next. The DMANode is parsed on its own
 * and only supplies the allowed network list.
 */
package com.belravel.nba.mobile.home.dma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.jalvilix.model.AuthTokenData;
import com.belravel.nba.mobile.home.data.DMANode;
import com.belravel.nba.mobile.home.dma.data.Requirements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** The publish-point checks read the claims of the video token that the DMA feed hands out. */
@RunWith(RobolectricTestRunner.class)
public class DMAManagerTest {

    /**
     * Joins a base64url header, the claims and a fixed third part. The flags give the unpadded,
     * unwrapped URL-safe alphabet that a JWT segment uses, so an encoded claims string never gains
     * '=' or line breaks.
     */
    private static String jwt(String claims) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void tokenClaimsDecideTheChecksOfTheDmaFeed() {
        // JWT exp counts seconds, hence dividing milliseconds by 1000; adding 3600 puts expiry one
        // hour ahead.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String token = jwt("{\"dmaCode\":\"659\",\"countryCode\":\"US\",\"formFactor\":\"phone\","
                + "\"platform\":\"android\",\"exp\":" + exp + "}");
        DMAManager.setAuthToken(new AuthTokenData(NodeFactory.nodeFromString(
                "<Auth><VideoToken>" + token + "</VideoToken></Auth>")));
        DMANode dma = new DMANode(NodeFactory.nodeFromString("<DMA Enabled=\"true\"><FormFactors>"
                + "<FormFactor Value=\"phone\"/></FormFactors><AllowedNetworks><Network>NFLN</Network>"
                + "</AllowedNetworks><AutoRedirect/><LocationDialog/><CellularDialog/></DMA>"));

        assertTrue(DMAManager.isAuthTokenValid());
        assertEquals(Collections.singletonList("NFLN"), dma.allowedNetworks);
        // Lowercase "nfln" is expected to match the feed's "NFLN", so network names compare
        // without case.
        assertTrue(DMAManager.checkNetworks(Arrays.asList("nfln"), dma.allowedNetworks));
        assertTrue(DMAManager.checkDMACode(Arrays.asList("501", "659")));
        // An empty list fails even though the token carries a country code.
        assertFalse(DMAManager.checkCountryCode(Collections.emptyList()));

        Requirements requirements = new Requirements();
        requirements.platform = Arrays.asList("ANDROID");
        requirements.formFactor = Arrays.asList("tablet", "Phone");
        // "ANDROID" and "Phone" are expected to match the token's "android" and "phone" despite
        // case. With only "tablet" left, no form factor matches and the same requirements fail.
        assertTrue(DMAManager.checkAuthorization(requirements));
        requirements.formFactor = Arrays.asList("tablet");
        assertFalse(DMAManager.checkAuthorization(requirements));

        // exp - 7200 lands one hour in the past, so the replacing token reads as expired.
        DMAManager.setAuthToken(new AuthTokenData(NodeFactory.nodeFromString(
                "<Auth><VideoToken>" + jwt("{\"exp\":" + (exp - 7200) + "}") + "</VideoToken></Auth>")));
        assertFalse(DMAManager.isAuthTokenValid());
    }
}
