/*
 * Singleton observer list whose dispatcher, itself an IMsldNotify, fans each message out to the
 * registered observers in registration order.
 */
package com.ms.sdk.base.event.notify;

import com.ms.sdk.base.event.MsldObservable;

/**
 * Holds the notification observers; its dispatcher hands a message to each of them in order.
 */
public class MsldNotifyListener extends MsldObservable<IMsldNotify> {

    private final IMsldNotify dispatcher = new IMsldNotify() {
        @Override
        public void notify(MsldMessage msg) {
            for (IMsldNotify observer : getObservers()) {
                // An exception from one observer ends the loop, and the later observers miss that
                // message.
                observer.notify(msg);
            }
        }
    };

    private MsldNotifyListener() {
    }

    public static MsldNotifyListener get() {
        return SingleTonFifthInner.SINGLETON;
    }

    /**
     * Lets a poster treat the whole list as one IMsldNotify; the dispatcher is not itself in the
     * list.
     */
    public IMsldNotify getDispatcher() {
        return dispatcher;
    }

    private static class SingleTonFifthInner {
        private static final MsldNotifyListener SINGLETON = new MsldNotifyListener();
    }
}
