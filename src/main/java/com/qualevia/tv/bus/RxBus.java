/*
 * Process-wide event bus. A singleton created lazily with double-checked locking on a volatile
 * field wraps a PublishSubject in a SerializedSubject, so post can be called from any thread.
 * Subscribers receive only events posted after they subscribe, and toObservable filters those
 * events to one class.
 */
package com.qualevia.tv.bus;

import rx.Observable;

public class RxBus {
    private static volatile RxBus instance;
    private final rx.subjects.Subject bus = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());

    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (instance == null) {
                    instance = rxBus = new RxBus();
                }
            }
        }
        return rxBus;
    }

    /**
     * 发送事件
     */
    public void post(Object object) {
        bus.onNext(object);
    }

    /**
     * 接收事件，类型转换
     */
    public <T> Observable<T> toObservable(Class<T> clazz) {
        return bus.ofType(clazz);
    }

}
