package com.wellevia.global.base.rxbus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Hands events between parts that do not know each other: an event is posted under a tag, and
 * each subscriber of that tag and type gets it on the main thread until it unregisters.
 */
public class RxBus {
    private static final RxBus sInstance = new RxBus();
    private final Subject<Event> mBus = PublishSubject.<Event>create().toSerialized();
    private final Map<String, CompositeDisposable> mSubscriptions = new HashMap<>();

    public static RxBus getInstance() {
        return sInstance;
    }

    private static final class Event {
        final String tag;
        final Object value;

        Event(String tag, Object value) {
            this.tag = tag;
            this.value = value;
        }
    }

    public void post(String tag, Object value) {
        mBus.onNext(new Event(tag, value));
    }

    /**
     * The subscriber (its key for unRegister) gets the events of that tag and type.
     */
    public synchronized <T> void doSubscribe(String subscriber, String tag, Class<T> type, Consumer<T> consumer) {
        CompositeDisposable disposables = mSubscriptions.get(subscriber);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            mSubscriptions.put(subscriber, disposables);
        }
        disposables.add(mBus.filter(event -> tag.equals(event.tag) && type.isInstance(event.value))
                .map(event -> type.cast(event.value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer));
    }

    public synchronized void unRegister(String subscriber) {
        CompositeDisposable disposables = mSubscriptions.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
