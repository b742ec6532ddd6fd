/*
 * Base for turning a Flash into actions. Subclasses implement toActions, and process sends each
 * resulting action to the shared callback in array order; a null result sends nothing.
 */
package com.selrodor.live.viewmodel.flashcommand;

import com.selrodor.live.model.lightshow.Flash;

abstract class FlashProcessor {
    private final FlashDispatcher.Callback2 callback;
    private String lastUrl = null;

    /**
     * Only types 2 and 5 have processors; any other type throws IllegalArgumentException, and
     * FlashDispatcher builds both at construction.
     */
    static FlashProcessor create(int type, FlashDispatcher.Callback2 callback) {
        switch (type) {
            case 2:
                return new BasicFlashProcessor(callback);
            case 5:
                return new FlashCommandMapper(callback);

        }

        throw new IllegalArgumentException("Fail to create processor for type " + type);
    }

    FlashProcessor(FlashDispatcher.Callback2 callback) {
        this.callback = callback;
    }

    void dispatchAll(FlashAction[] actions) {
        for (FlashAction action: actions) {
            callback.onAction(action);
        }
    }

    void process(Flash flash) {
        FlashAction[] actions = this.toActions(flash);
        if (actions != null) this.dispatchAll(actions);
    }

    protected abstract FlashAction[] toActions(Flash flash);
}
