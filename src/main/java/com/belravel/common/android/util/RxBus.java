/*
 * Delivers events through a subject that replays nothing, so a subscriber sees only events posted
 * after it registers, filtered by class. Named buses are created on first request and kept for the
 * life of the process, so callers using the same name share one bus.
 */
package com.belravel.common.android.util;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on an rx subject: the default bus, or one bus per name. Subscribers get the events
 * of their class posted after they register, on the posting thread.
 */
public class RxBus
{
    private static final RxBus DEFAULT = new RxBus();
    private static final Map<String, RxBus> NAMED = new HashMap<>();

    /**
     * Serialized, so calls to onNext from several threads never overlap.
     */
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance()
    {
        return DEFAULT;
    }

    public static synchronized RxBus getNamedInstance(String name)
    {
        RxBus bus = NAMED.get(name);
        if (bus == null)
        {
            bus = new RxBus();
            NAMED.put(name, bus);
        }
        return bus;
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> onEvent)
    {
        // ofType also passes subclasses of eventClass; the caller keeps the Subscription and
        // unsubscribes it to stop receiving events.
        return subject.ofType(eventClass).subscribe(onEvent);
    }

    public void post(Object event)
    {
        subject.onNext(event);
    }
}
