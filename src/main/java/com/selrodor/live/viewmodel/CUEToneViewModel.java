/*
 * Exposes a tone stream backed by a ToneLiveData that this ViewModel creates. The same object
 * receives every process request forwarded from the public methods and is the LiveData that
 * observers read through getTrigger.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;

public class CUEToneViewModel extends AndroidViewModel {
    private final ToneLiveData toneManager;

    CUEToneViewModel(Application app) {
        super(app);
        toneManager = new ToneLiveData(app);
    }

    /**
     * Package-private, so the source is wired only from this package; CUEViewModelFactory calls it
     * right after construction.
     */
    void setToneData(LiveData<CUEData> data) {
        toneManager.attachSource(data);
    }

    public LiveData<CUETone> getTrigger() {
        return toneManager;
    }

    public void processTone(String uri) {
        toneManager.processTone2(uri);
    }

    public void processToneFromLightShow(int serviceId) {
        toneManager.processToneFromLightShow2(serviceId);
    }

    public void processTriggerFromLightShow(String symbol) {
        toneManager.processLightShowTrigger(symbol);
    }
}
