/*
 * Two stateless LiveData helpers.
 */
package com.selrodor.live.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtils {

    /**
     * Observes with the given observer, removing it first so that it is never registered twice.
     */
    public static <T> void reObserve(LiveData<T> liveData, LifecycleOwner owner, Observer<T> observer) {
        // LiveData throws IllegalArgumentException when one observer is added under two owners.
        // Removing it first lets the observer move to a new owner, and the fresh registration
        // receives the current value again once the owner is active.
        liveData.removeObserver(observer);
        liveData.observe(owner, observer);
    }

    /**
     * An observer that ignores the values; it only keeps a LiveData active.
     */
    public static <T> Observer<T> createDumbObserver() {
        return value -> { };
    }
}
