/*
 * Builds Retrofit services: each createService call makes a new OkHttp client with the signing
 * interceptor, a 30-second connect timeout and the shared cache, then a Retrofit instance with the
 * custom Gson converter and Rx call adapter. The interceptor stamps each request with app identity
 * headers, the current time and an uppercased hash over that time and the request's digest header,
 * and removes the digest header itself.
 */
package com.qualevia.tv.net;

import android.text.TextUtils;

import com.qualevia.common.util.HashUtils;
import com.qualevia.tv.QualeviaApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import retrofit2.Retrofit;

public class RetrofitClient {

    private static Cache cache;

    /**
     * 传入地址和需要返回的接口类型
     *
     * @param url     地址
     * @param service 所需接口
     * @return 传入的Service接口对象
     */
    public static <T> T createService(String url, Class<T> service) {

        // Each call builds a new client; all share one cache, as one directory takes only one. The
        // cap is 20 * 1024 * 1024 = 20,971,520 bytes under the app cache dir.
        File httpCacheDirectory = new File(QualeviaApplication.getInstance().getCacheDir().getAbsolutePath(), "HttpCache");
        if (cache == null) {
            cache = new Cache(httpCacheDirectory, 20 * 1024 * 1024);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added as an application interceptor, so it runs once per call, ahead of the cache
        // lookup.
        builder.addInterceptor(new HeaderInterceptor()).cache(cache).connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // Retrofit rejects a base URL whose path does not end in "/", and the service's relative
        // paths resolve against it.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .client(client)
                .build()
                .create(service);
    }

    /**
     * 为请求添加应用标识、时间戳和签名，并去掉 digest 请求头
     */
    public static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            String header = original.header("digest");
            // A missing or empty header becomes "", so endpoints without a digest hash only the
            // fixed text and the timestamp.
            String digest = TextUtils.isEmpty(header) ? "" : header;
            long currentTimeMillis = System.currentTimeMillis();
            // The hashed text joins, without separators, a fixed prefix, the time in milliseconds,
            // the digest and a fixed suffix; the same time goes into the _t header, so both come
            // from this one reading.
            String key = HashUtils.hash("com.qualevia.tvandroidTV" + currentTimeMillis + digest + "SIGN_SALT_PLACEHOLDER");
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("app_id", "com.qualevia.tv")
                    .addHeader("app_type", "androidTV")
                    .removeHeader("digest")
                    .addHeader("_t", "" + currentTimeMillis)
                    .addHeader("key", key.toUpperCase());
            // 表单请求改用带 UTF-8 字符集的表单类型
            if (original.method().equals("POST") && original.body() instanceof FormBody) {
                final RequestBody body = original.body();
                // FormBody's own type carries no charset; this wrapper adds one while writing the
                // same bytes and reporting the same length, so nothing is re-encoded.
                requestBuilder.post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        body.writeTo(sink);
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return body.contentLength();
                    }
                });
            }
            return chain.proceed(requestBuilder.build());
        }
    }


}
