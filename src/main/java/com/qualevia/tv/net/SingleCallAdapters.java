/*
 * Turns an Observable-producing call adapter into one that produces an rx Single, keeping the same
 * responseType so Retrofit converts the body identically; toSingle expects exactly one emission,
 * which CallOnSubscribe gives on success.
 */
package com.qualevia.tv.net;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.Observable;
import rx.Single;

public class SingleCallAdapters {

    static CallAdapter<Single<?>> wrap(final CallAdapter<Observable<?>> adapter) {
        return new CallAdapter<Single<?>>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public <R> Single<?> adapt(Call<R> call) {
                return toSingle(call);
            }

            public <R> Single<?> toSingle(Call<R> call) {
                return adapter.adapt(call).toSingle();
            }
        };
    }

}
