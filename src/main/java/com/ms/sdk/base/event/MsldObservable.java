package com.ms.sdk.base.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer list shared by the SDK's buses. Iteration works on a snapshot, so an observer may
 * register while a dispatch is running; an observer already there is not added twice.
 */
public class MsldObservable<T> {

    private final List<T> observers = new CopyOnWriteArrayList<>();

    protected List<T> getObservers() {
        return observers;
    }

    public void register(T observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(T observer) {
        observers.remove(observer);
    }

    public void unregisterAll() {
        observers.clear();
    }
}
