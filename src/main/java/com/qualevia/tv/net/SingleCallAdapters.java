package com.qualevia.tv.net;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.b_2;
import rx.f_2;

public class SingleCallAdapters {

    static CallAdapter<f_2<?>> wrap(final CallAdapter<b_2<?>> adapter) {
        return new CallAdapter<f_2<?>>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public <R> f_2<?> adapt(Call<R> call) {
                return toSingle(call);
            }

            public <R> f_2<?> toSingle(Call<R> call) {
                return ((b_2<?>) adapter.adapt(call)).a();
            }
        };
    }

}
