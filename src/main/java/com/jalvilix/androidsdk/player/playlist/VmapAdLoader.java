/*
 * Downloads a VMAP document, parses it, and turns each ad in each ad break into a Playable, kept
 * in document order. The text is fetched with a 2000 ms timeout, and parseVmap passes it to
 * VmapParser as a UTF-8 stream. The breaks from vmap.toJson() are then walked in order. A failed
 * download, a null parse, an encoding error or a JSON error all return null rather than an empty
 * list.
 */
package com.jalvilix.androidsdk.player.playlist;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vmap.VmapModels;
import com.jalvilix.androidsdk.util.vmap.VmapParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmapAdLoader {
    static final String LOG_TAG = "Playable Vast";

    /**
     * Passes extractStartOnly as false, so ads from every break are kept.
     */
    public static ArrayList<Playable> loadVmapAds(String vmapUrl, boolean isWvcProvider) {
        return loadVmapAds(vmapUrl, false, isWvcProvider);
    }

    public static ArrayList<Playable> loadVmapAds(String vmapUrl, boolean extractStartOnly, boolean isWvcProvider) {
        String vmapString = JalvilixAsyncUtil.asyncWget(vmapUrl, 2000);

        if (vmapString == null) {
            AnvtLog.e(LOG_TAG, "Unable get wmap string from: " + vmapUrl);
            return null;
        }

        try {
            VmapModels.Vmap vmap = parseVmap(vmapString);

            if (vmap == null) {
                AnvtLog.e(LOG_TAG, "Unable parse wmap string from: " + vmapString);
                return null;
            }

            JSONArray array = vmap.toJson();

            ArrayList<Playable> vmapPlayables = new ArrayList<>();

            for (int i = 0; i < array.length(); ++i) {
                JSONObject vmapMeta = array.getJSONObject(i);
                // With extractStartOnly set, only breaks whose timeOffset is "start", "00:00:00"
                // or "00" (any case) pass, so "00:00:15" is skipped. A missing timeOffset throws
                // JSONException and the whole call returns null.
                if (extractStartOnly && !(vmapMeta.getString("timeOffset").equalsIgnoreCase("start") ||
                        vmapMeta.getString("timeOffset").equalsIgnoreCase("00:00:00") ||
                        vmapMeta.getString("timeOffset").equalsIgnoreCase("00"))) {
                    continue;
                }

                // A break without an "ads" array also ends the whole call with null.
                JSONArray vmapAdArray = vmapMeta.getJSONArray("ads");
                for (int j = 0; j < vmapAdArray.length(); ++j) {
                    JSONObject vmapAd = vmapAdArray.getJSONObject(j);
                    AnvtLog.d(LOG_TAG, "JSON " + j + "\n" + vmapAd.toString());
                    Playable vp = Playable.createNewUsingVast(vmapAd, isWvcProvider);
                    // Ads that Playable.createNewUsingVast cannot build are dropped without
                    // logging.
                    if (vp != null)
                        vmapPlayables.add(vp);

                }
            }

            AnvtLog.d(LOG_TAG, "There are " + vmapPlayables.size() + " ads in the array");

            return vmapPlayables;
        } catch (UnsupportedEncodingException ex) {
            AnvtLog.e(LOG_TAG, "Unable get wmap stream: " + ex.getMessage());
        } catch (JSONException j) {
            j.printStackTrace();
        }
        return null;
    }

    private static VmapModels.Vmap parseVmap(String vmapString) throws UnsupportedEncodingException {
        // Converts the text to UTF-8 bytes because VmapParser reads from a stream.
        InputStream inputStream = new ByteArrayInputStream(vmapString.getBytes("UTF-8"));
        return VmapParser.getVmap(inputStream);
    }
}
