package com.qualevia.tv.bus;

import rx.b_2;

public class RxBus {
    private static volatile RxBus instance;
    private final rx.f.d bus = new rx.f.c<>(rx.f.b.e());

    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (instance == null) {
            // Creation happens under the class lock with a second check, so only one RxBus is ever
            // assigned to instance.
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
    public <T> b_2<T> toObservable(Class<T> clazz) {
        return bus.b(clazz);
    }

}
