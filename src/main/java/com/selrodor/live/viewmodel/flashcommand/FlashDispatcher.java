/*
 * Owns one FlashProcessor for each supported show type, 2 and 5, and routes flashes to them in two
 * ways. dispatch sends a flash's actions straight to the callback. queueFlash converts a type 2
 * flash, emits type 10 actions at once, and holds back actions of types 7, 8 and 9, keeping only
 * the newest of each until flushPending releases them. Every method touching the pending map is
 * synchronized, so queueing and flushing cannot interleave.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.util.SparseArray;

import com.selrodor.live.model.lightshow.Flash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that simplifies dispatching of CUE lightshow.
 */
class FlashDispatcher {
    public static interface Callback2 {
        void onAction(FlashAction action);
    }

    private final SparseArray<FlashProcessor> processors;
    private final FlashDispatcher.Callback2 callback;
    /**
     * Keyed by action type, so a later queued action replaces an earlier one of the same type.
     */
    private SparseArray<FlashAction> pending = new SparseArray<>();

    private static final int[] PROCESSOR_TYPES = {
            2,
            5
    };

    private static final Set<Integer> QUEUED_TYPES;

    static {
        Set<Integer> tmp = new HashSet<>();
        tmp.add(7);
        tmp.add(8);
        tmp.add(10);
        tmp.add(9);
        QUEUED_TYPES = Collections.unmodifiableSet(tmp);
    }

    FlashDispatcher(FlashDispatcher.Callback2 actionCallback) {
        callback = actionCallback;

        processors = new SparseArray<>();
        for (int type : PROCESSOR_TYPES) {
            processors.put(type, FlashProcessor.create(type, callback));
        }
    }

    synchronized void flushPending() {
        // Iterates a HashSet, so the release order across types is not fixed.
        for (int t : QUEUED_TYPES) {
            FlashAction action = pending.get(t);
            if (action == null) continue;
            callback.onAction(action);
        }
        // Clearing after the loop means each held action is sent at most once.
        pending.clear();
    }

    synchronized void queueFlash(int type, Flash flash) {
        // Only type 2 flashes are queued. Type 5 and every other type are ignored here, and
        // actions whose type is outside QUEUED_TYPES are dropped.
        switch (type) {
            case 2: {
                FlashProcessor processor = processors.get(type);
                if (processor == null) return;
                FlashAction[] actions = processor.toActions(flash);
                if (actions == null) return;
                for (FlashAction f: actions) {
                    if (QUEUED_TYPES.contains(f.type)) {
                        // Type 10 goes out at once, the others keep only their latest action.
                        if (f.type == 10) {
                            callback.onAction(f);
                        } else {
                            pending.put(f.type, f);
                        }
                    }
                }
            }
        }
    }

    synchronized void dispatch(int type, Flash flash) {
        FlashProcessor processor = processors.get(type);
        if (processor != null) {
            processor.process(flash);
        }
    }
}
