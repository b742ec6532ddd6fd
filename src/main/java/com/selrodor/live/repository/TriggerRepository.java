/*
 * Picks the demo trigger string for a service type and warms the cache for the item it leads to.
 * loadDemoTrigger runs on the network executor. There, resolveTrigger takes the configured demo
 * trigger or a bundled string resource, and findTriggerable checks whether any service of that
 * type lists it. If none does, getFallbackTrigger supplies the bundled string, and prefetchAssets
 * then collects and prefetches the URLs of the matching item. Type codes 2, 3 and 4 select light
 * shows, selfie cams and trivia games.
 */
package com.selrodor.live.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.audio.CacheUtils;
import com.selrodor.live.viewmodel.livedata.MutableValue;

import java.util.List;
import java.util.Set;

public class TriggerRepository {

    private final Context context;

    public TriggerRepository(Context context) {
        // Keeps the application context, which outlives any Activity whose context is passed in.
        this.context = context.getApplicationContext();
    }

    // Type 4 is trivia, 3 is selfie cam, anything else falls back to light show
    private String getFallbackTrigger(CUEData data, int type) {
        // Example: type 2 reaches the default and gets the light show string, the same string
        // resolveTrigger returns for 2 when nothing is configured.
        switch (type) {
            case 4:
                return context.getString(R.string.cue_demo_trivia_trigger_03);
            case 3:
                return context.getString(R.string.cue_demo_sc_trigger_03);
            default:
                return context.getString(R.string.cue_demo_ls_trigger_03);
        }
    }

    /**
     * Posts null for unsupported types; otherwise posts the resolved trigger, or the fallback
     * when no service matches it, after prefetching.
     */
    public LiveData<String> loadDemoTrigger(final TriggerRequest request) {
        final CUEData data = request.data;
        final int type = request.type;
        final MutableValue<String> result = new MutableValue<>();
        // The runnable runs on a background executor, so it must deliver its result with
        // postValue.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String trigger = resolveTrigger(data, type);
                if (trigger == null) {
                    result.postValue(null);
                    return;
                }
                // A configured trigger that matches no service falls back to the bundled one, as
                // ToneLiveData registers it.
                if (findTriggerable(data, type, trigger) == null) {
                    trigger = getFallbackTrigger(data, type);
                }
                // Prefetch the assets of the matching triggerable
                prefetchAssets(data, type, trigger);
                // Emit resolved trigger
                result.postValue(trigger);
            }
        });
        return result;
    }

    private void prefetchAssets(CUEData data, int type, String trigger) {
        // This repeats the lookup from loadDemoTrigger. After a fallback it may still find
        // nothing, and since null matches no instanceof branch, nothing is fetched.
        CUETriggerable triggerable = findTriggerable(data, type, trigger);
        Set<String> urls;
        if (triggerable instanceof LightShow) {
            urls = CacheUtils.collectLightShowUrls(context, (LightShow) triggerable);
        } else if (triggerable instanceof SelfieCam) {
            urls = CacheUtils.collectSelfieCamUrls(context, (SelfieCam) triggerable);
        } else if (triggerable instanceof TriviaGame) {
            urls = CacheUtils.collectTriviaUrls(context, (TriviaGame) triggerable);
        } else {
            return;
        }
        CacheUtils.prefetchUrls(context, urls);
    }

    /**
     * Returns the configured trigger from CUEData when it is non-null, even if empty; otherwise it
     * returns the bundled string for that type. Types other than 2, 3 and 4 give null.
     */
    private String resolveTrigger(CUEData data, int type) {
        switch (type) {
            case 4:
                String triggerTrivia = data.getDemoTriggerTrivia();
                if (triggerTrivia != null) {
                    return triggerTrivia;
                }
                return context.getString(R.string.cue_demo_trivia_trigger_03);
            case 3:
                String triggerSelfieCam = data.getDemoTriggerSelfieCam();
                if (triggerSelfieCam != null) {
                    return triggerSelfieCam;
                }
                return context.getString(R.string.cue_demo_sc_trigger_03);
            case 2:
                String triggerLightShow = data.getDemoTriggerLightShow();
                if (triggerLightShow != null) {
                    return triggerLightShow;
                }
                return context.getString(R.string.cue_demo_ls_trigger_03);
            default:
                return null;
        }
    }

    /**
     * Returns the first item in the type's list whose service lists the trigger. A null services
     * object, a null list or an unknown type gives null.
     */
    private CUETriggerable findTriggerable(CUEData data, int type, String trigger) {
        CUEServices services = data.getServices();
        if (services == null) {
            return null;
        }
        List<? extends CUETriggerable> list;
        switch (type) {
            case 4:
                list = services.getTriviaGames();
                break;
            case 3:
                list = services.getSelfieCams();
                break;
            case 2:
                list = services.getLightShows();
                break;
            default:
                return null;
        }
        if (list == null) {
            return null;
        }
        // Each item must carry a non-null service, since hasTrigger reads its triggers without a
        // check.
        for (CUETriggerable triggerable : list) {
            if (hasTrigger(triggerable.getService(), trigger)) {
                return triggerable;
            }
        }
        return null;
    }

    private boolean hasTrigger(CUEService service, String trigger) {
        // Expects a non-null trigger list and non-null symbols, since neither is checked. Matching
        // uses equals, so it is exact and case-sensitive.
        for (CUETrigger cueTrigger : service.getTriggers()) {
            if (cueTrigger.getSymbol().equals(trigger)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bundles the data and type code for loadDemoTrigger, which reads the private fields directly.
     */
    public static class TriggerRequest {

        private final CUEData data;
        private final int type;

        public TriggerRequest(CUEData data, int type) {
            this.data = data;
            this.type = type;
        }

    }

}
