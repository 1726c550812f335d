/*
 * Reads the whole body once as a string, parses it first as a ResultResponse to check the code,
 * then parses the same string again with the target type's adapter.
 */
package com.qualevia.tv.net;

import com.qualevia.tv.models.ResultResponse;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
        this.gson = gson;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseResponse(value);
    }

    public T parseResponse(ResponseBody value) throws IOException {

        try {

            String body = value.string();

            ResultResponse resultResponse = gson.fromJson(body, ResultResponse.class);

            // Only the exact text "1" passes; a code such as "0" becomes a ResultException with
            // the server code and message, which reaches subscribers through onError.
            if (!resultResponse.getCode().equals("1")) {
                throw new ResultException(resultResponse.getCode(), resultResponse.getMessage());
            }
            return adapter.fromJson(body);
        } finally {
            // Closes the body on success and on failure alike; its content was already read in
            // full.
            value.close();
        }
    }
}
