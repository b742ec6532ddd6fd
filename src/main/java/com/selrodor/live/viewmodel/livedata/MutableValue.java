package com.selrodor.live.viewmodel.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * A LiveData that repositories set from any thread and view models expose read-only.
 */
public class MutableValue<T> extends MutableLiveData<T> {
}
