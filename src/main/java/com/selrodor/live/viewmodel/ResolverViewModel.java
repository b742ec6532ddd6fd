/*
 * Turns a CUEData plus a numeric id into a TriggerRequest and exposes the string that
 * TriggerRepository.loadDemoTrigger produces for the latest request. switchMap drops the previous
 * lookup's LiveData whenever lookup is called again.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.repository.TriggerRepository;

public class ResolverViewModel extends AndroidViewModel {
    private final MutableLiveData<TriggerRepository.TriggerRequest> lookupInput = new MutableLiveData<>();
    private final LiveData<String> lookupResult = Transformations.switchMap(lookupInput, request -> this.repository.loadDemoTrigger(request));
    private TriggerRepository repository;

    public ResolverViewModel(Application application) {
        super(application);
        repository = new TriggerRepository(application);
    }

    public LiveData<String> getResult() {
        return lookupResult;
    }

    /**
     * Uses setValue, so call it from the main thread; results arrive only while getResult is
     * observed.
     */
    public void lookup(CUEData data, int id) {
        lookupInput.setValue(new TriggerRepository.TriggerRequest(data, id));
    }
}
