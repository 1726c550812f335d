/*
 * Downloads a URL to a file while reporting progress. download builds a client whose network
 * interceptor wraps each response body in ProgressResponseBody, runs the call synchronously and
 * hands the body to saveResponse. As that stream is read, the wrapped source adds up bytes and
 * calls the ProgressListener.
 */
package com.qualevia.tv.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载文件 通过interceptor处理进度
 */

public class FileDownloader {

    /**
     * Blocks the calling thread until the file is written, because execute is synchronous, so it
     * must not run on Android's main thread. Returns true only when the status is successful and
     * the file is saved. A non-success status or any IOException, including one while writing,
     * calls onFailure and returns false.
     */
    public boolean download(String url, final String filePath, final String fileName, final ProgressListener listener) {
        final Request request = new Request.Builder().url(url).build();//构造请求
        //处理进度
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        // Swapping the body here, at the network level, means every byte later
                        // read from the response passes through the counting source.
                        return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
                    }
                }).build();


        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                listener.onFailure();
                Log.e("DownloadFileUtil", "Unexpected code " + response);
                response.close();
                return false;
            }
            //保存文件
            saveResponse(response, filePath, fileName);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailure();
        }
        return false;
    }


    private String saveResponse(Response response, String filePath, String fileName) throws IOException {
        InputStream inputStream = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            inputStream = response.body().byteStream();
            File parent = new File(filePath);
            // Missing parent directories are created and any existing file of that name is
            // deleted, so each download starts a fresh file.
            if (!parent.exists()) parent.mkdirs();
            File file = new File(filePath, fileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file.getAbsolutePath();

        } finally {
            // Both streams are closed even when reading or writing throws, and a failure to close
            // is only logged so it does not hide the original exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override

        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created once and reused, so repeated source() calls share one
            // byte count instead of starting a new one.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Worked example for a 10000-byte body read as 8192, then 1808, then -1: the
                    // listener sees (8192, 10000, false), (10000, 10000, false) and (10000, 10000,
                    // true). If the server sends no length, contentLength is -1 and is passed on
                    // as the total.
                    listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * onProgress fires on the thread running download, with done true once the body is exhausted.
     * onFailure fires on a bad status or an I/O error.
     */
    public interface ProgressListener {
        void onProgress(long currentBytes, long totalBytes, boolean done);

        void onFailure();
    }
}
