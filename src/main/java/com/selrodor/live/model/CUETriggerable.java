package com.selrodor.live.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents an object that can matched with a given tone. See {@link Type} for more information.
 */
public interface CUETriggerable {

    /**
     * These values are stored in CUETone.mType and go over parcels as plain ints, so changing a
     * number changes what stored tones mean.
     */
    int TYPE_UNKNOWN = 0;
    int TYPE_UPN = 1;
    int TYPE_LIGHTSHOW = 2;
    int TYPE_SELFIECAM = 3;
    int TYPE_TRIVIA = 4;
    int TYPE_LIVE = 5;
    int TYPE_MESSAGING = 6;
    int TYPE_DJ = 7;

    /**
     * Valid types for a trigger.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_UNKNOWN, TYPE_UPN, TYPE_LIGHTSHOW, TYPE_SELFIECAM, TYPE_TRIVIA, TYPE_LIVE,
        TYPE_MESSAGING, TYPE_DJ})
    @interface Type { }

    /**
     * @return - duration of this triggerable in milliseconds
     */
    long getLength();


    /**
     * @return {@link CUETriggerable}'s remote service
     */
    CUEService getService();

    /**
     * @return Associated {@link Type} for a given trigger.
     */
    @Type
    int getType();
}
