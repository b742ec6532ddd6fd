/*
 * Immutable bus payload holding the radio stream that started playing.
 */
package com.belravel.common.android.bus.events;

import com.belravel.common.android.radio.Stream;

/** Bus event: the user started listening to a radio stream. */
public class RadioListenStartedEvent
{
    public final Stream stream;

    public RadioListenStartedEvent(Stream stream)
    {
        this.stream = stream;
    }
}
