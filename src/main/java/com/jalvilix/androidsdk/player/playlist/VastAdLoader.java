package com.jalvilix.androidsdk.player.playlist;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastModels;
import com.jalvilix.androidsdk.util.vast.VastParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Loader for the VAST protocol.
 */

public class VastAdLoader {
    private static final String LOG_TAG = "e";

    /**
     * Returns null if the download, the parse or the conversion fails, and a possibly empty list
     * otherwise.
     */
    public static ArrayList<Playable> loadVastAds(String fullVastPath, boolean wvcAdPlay) {
        try {
            String vastString = downloadVastString(fullVastPath);
            VastModels.Vast vast = parseVast(vastString);

            if (vast == null) {
                AnvtLog.e(LOG_TAG, "Unable parse vast string from: " + vastString);
                return null;
            }

            return createPlayablesFromVast(vast, wvcAdPlay);

        } catch (UnsupportedEncodingException ex) {
            AnvtLog.e(LOG_TAG, "Unable get vast stream: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Parses a Vast string and returns a Vast model
     *
     * @param vastString String in Vast XML form that we want to parse out into a Vast model.
     * @return Vast model, or null if we didn't parse a valid Vast.
     * @throws UnsupportedEncodingException if UTF-8 encoding is unsupported
     */
    private static VastModels.Vast parseVast(String vastString) throws UnsupportedEncodingException {
        if (vastString == null) {
            AnvtLog.e(LOG_TAG, "Vast String is null, can't parse content");
            return null;
        }

        InputStream stream = new ByteArrayInputStream(vastString.getBytes("UTF-8"));
        // Passes 10 and true to the parser. Their meaning is defined by VastParser.
        VastModels.Vast vast = VastParser.getVast(stream, 10, true);
        return vast;
    }

    /**
     * Helper method for creating a list of Playables from a given Vast model
     *
     * @param vast Vast that has parsed Vast data. Should not be null, we check.
     * @return List of Playables from a parsed Vast.
     * @throws UnsupportedEncodingException if UTF-8 encoding is unsupported
     */
    private static ArrayList<Playable> createPlayablesFromVast(VastModels.Vast vast, boolean wvcAdPlay) throws UnsupportedEncodingException {
        if (vast == null) {
            AnvtLog.e(LOG_TAG, "Vast is null, unable to create VastAd playable list");
            return null;
        }

        try {
            JSONArray array = vast.toJson();
            ArrayList<Playable> vastPlayables = new ArrayList<>();

            for (int i = 0; i < array.length(); ++i) {
                JSONObject vastAd = array.getJSONObject(i);
                // When an ad carries a non-empty "ad_parameters" string, it is parsed as a nested
                // VAST document and converted recursively. The resulting list is discarded, so
                // nested ads never reach the returned list. Only the parse and conversion side
                // effects, such as logging, happen.
                if (!vastAd.isNull("ad_parameters")) {
                    String vastAdParams = vastAd.getString("ad_parameters");
                    if (vastAdParams.length() > 0) {
                        VastModels.Vast vastInAd = parseVast(vastAdParams);
                        createPlayablesFromVast(vastInAd, wvcAdPlay);
                    }
                }

                // The outer ad is still converted after any nested parse, so each entry in the
                // array yields at most one Playable.
                Playable vp = Playable.createNewUsingVast(vastAd, wvcAdPlay);
                if (vp != null) {
                    vastPlayables.add(vp);
                    AnvtLog.d(LOG_TAG, "There are " + vastPlayables.size() + " ads in the array");
                }
            }

            return vastPlayables;
        } catch (JSONException | NullPointerException vastEX) {
            vastEX.printStackTrace();
            AnvtLog.e(LOG_TAG, "Issue parsing Vast from JSON");
            return null;
        }
    }

    /**
     * Downloads the XML String for the given full path to Vast.
     *
     * @param fullVastPath Path to vastXML from which we're getting our Vast data
     * @return XML formatted String for Vast. Null if there was some error.
     */
    private static String downloadVastString(String fullVastPath) {
        // Blocks for at most 5000 ms waiting on the download.
        String vastString = JalvilixAsyncUtil.asyncWget(fullVastPath, 5000);

        if (vastString == null) {
            AnvtLog.e(LOG_TAG, "Unable get vast string from: " + fullVastPath);
            return null;
        }

        return vastString;
    }
}
