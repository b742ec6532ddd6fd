/*
 * Keeps one CUEData stream for a screen and derives from it the parsed light shows and a prefetch
 * resource. loadData attaches a one-shot repository source to the mediator. When that source
 * emits, its value is published and a resource count starts, which is also attached only until its
 * first value. The receiver registered in the constructor calls loadData(false) whenever fresh
 * data is announced, and onCleared unregisters it. prefetchResource starts a new resource load for
 * each URL that is set.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.CueStore;
import com.selrodor.live.repository.DownloadResourceRepository;
import com.selrodor.live.repository.data.CueDataRepository;
import com.selrodor.live.repository.data.CueJsonParser;
import com.selrodor.live.repository.data.CueLocalDataSource;
import com.selrodor.live.repository.data.CueNetworkDataSource;
import com.selrodor.live.utils.mapping.LightShowsMapper;

import java.util.Map;

/**
 * Holds the CUEData of an Activity: loaded from the cache or the network, reloaded from the cache
 * when the scheduled refresh announces new data; each new data has its shows' images and audio
 * prefetched.
 */
public class CUEDataViewModel extends AndroidViewModel {
    private final CueDataRepository repository;
    private final DownloadResourceRepository resources;
    /**
     * A mediator lets several loads feed the same observed value; each source detaches itself
     * after delivering one value.
     */
    private final MediatorLiveData<CUEData> cueData = new MediatorLiveData<>();
    private final LiveData<Map<String, LightShow>> lightShows;
    private final MutableLiveData<String> prefetchUrl = new MutableLiveData<>();
    private final LiveData<DownloadResourceRepository.CueResource> prefetchResource;

    private final BroadcastReceiver newDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(false);
        }
    };

    public CUEDataViewModel(Application application) {
        super(application);
        repository = new CueDataRepository(application, new CueLocalDataSource(application),
                new CueNetworkDataSource(application), new CueJsonParser(application));
        resources = new DownloadResourceRepository(application);
        final LightShowsMapper mapper = new LightShowsMapper();
        // Transformations.map runs the parser on every cueData change, but only while lightShows
        // has an active observer.
        lightShows = Transformations.map(cueData, mapper::parse);
        // switchMap drops the previous URL's load when a new URL is set, so observers only see the
        // resource for the latest URL.
        prefetchResource = Transformations.switchMap(prefetchUrl, resources::loadResource);
        LocalBroadcastManager.getInstance(application).registerReceiver(newDataReceiver,
                new IntentFilter(CueDataNotifier.ACTION_NEW_CUE_DATA));
    }

    public LiveData<CUEData> getCueData() {
        return cueData;
    }

    public LiveData<Map<String, LightShow>> getLightShows() {
        return lightShows;
    }

    public LiveData<DownloadResourceRepository.CueResource> getPrefetchResource() {
        return prefetchResource;
    }

    public void prefetchResource(String url) {
        // LiveData.setValue has to be called on the main thread.
        prefetchUrl.setValue(url);
    }

    /**
     * @param forceNetwork true downloads the data, false reads the cached copy
     */
    public void loadData(boolean forceNetwork) {
        final LiveData<CUEData> source = forceNetwork
                ? repository.loadFromNetwork(CueStore.INSTANCE.getApiKey())
                : repository.loadFromCache();
        // The source is removed in its own first callback, so a load delivers at most one value
        // even if the repository's LiveData emits again. Calling loadData twice attaches two
        // independent sources, and the one that emits last wins.
        cueData.addSource(source, data -> {
            cueData.removeSource(source);
            cueData.setValue(data);
            // Every delivered data starts a resource count. Adding the count as a source gives it
            // an observer while cueData is observed; its value is discarded, and it detaches after
            // the first one.
            final LiveData<Integer> prefetched = resources.countResources(data);
            cueData.addSource(prefetched, count -> cueData.removeSource(prefetched));
        });
    }

    @Override
    protected void onCleared() {
        // The receiver was registered with the application-wide manager, which outlives this view
        // model, so without this line later announcements would still call loadData on a cleared
        // model.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(newDataReceiver);
    }
}
