/*
 * Retrofit converter factory that builds a Gson adapter for each declared response type and hands
 * it to ResponseBodyConverter, which checks the result code before adapting. Only response bodies
 * are handled here; request bodies and string parameters fall to Retrofit's built-in converters.
 */
package com.qualevia.tv.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {
    /**
     * 使用默认的 {@link Gson} 实例创建
     */
    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * 使用给定的 {@code gson} 创建
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Fails at construction so a missing Gson is caught before any response arrives.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                           Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }
}
