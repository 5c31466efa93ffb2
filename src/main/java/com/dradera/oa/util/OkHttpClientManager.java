/*
 * Sends HTTP calls through one shared OkHttpClient: form POSTs, text GETs, a blocking GET and file
 * downloads. The asynchronous calls all go through enqueue, which builds the request, runs it on
 * the client's threads and posts the body text, the saved file's path or the error back to the
 * main thread through mainHandler. Only destDir, null or not, decides whether a response is read
 * as text or saved to disk.
 */
package com.dradera.oa.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttpClient. The asynchronous calls deliver their results on the main thread,
 * because callers touch views in them.
 */
public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 表单POST请求
     */
    public static void postAsync(String url, ResultCallback<String> callback, Map<String, String> params) {
        // Each entry of params becomes a form field, in the map's iteration order; params must not
        // be null.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        // The request is built inside the supplier, so a bad URL throws inside enqueue's try and
        // reaches onError.
        enqueue(() -> new Request.Builder().url(url).post(body.build()), callback, null);
    }

    public static void getAsync(String url, ResultCallback<String> callback) {
        enqueue(() -> new Request.Builder().url(url), callback, null);
    }

    /**
     * Blocking GET: call it off the main thread. Returns the body, or null on failure.
     */
    public static String httpGet(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx response also gives null, and try-with-resources closes the response
            // either way.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the file under destDir with the URL's file name and hands its path to onResponse.
     */
    public static void downloadFileAsync(String url, String destDir, ResultCallback<String> callback) {
        enqueue(() -> new Request.Builder().url(url), callback, destDir);
    }

    /**
     * With destDir null the body is returned as text; otherwise it is written to a file in destDir
     * and that file's path is returned.
     */
    private static void enqueue(Supplier<Request.Builder> builder, ResultCallback<String> callback, String destDir) {
        final Request request;
        try {
            request = builder.get().build();
        } catch (IllegalArgumentException e) {
            // A malformed address (for example an empty server address) is reported like a failed
            // call.
            mainHandler.post(() -> callback.onError(null, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx codes take the same onError path as network failures; for
                        // example, a 404 becomes IOException("HTTP 404").
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = destDir == null ? response.body().string() : save(response, destDir);
                    mainHandler.post(() -> callback.onResponse(result));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError(request, e));
                } finally {
                    // Closing in finally releases the connection on every path, including when
                    // reading the body fails.
                    response.close();
                }
            }
        });
    }

    private static String save(Response response, String destDir) throws IOException {
        // The file is named after the URL's last path segment, so a path ending in /apk/app.apk,
        // saved into FILE_APP, becomes DraderaOA/apk/app.apk; destDir must already exist, or
        // FileOutputStream throws and onError runs, and an existing file is overwritten.
        File file = new File(destDir, response.request().url().pathSegments().get(response.request().url().pathSize() - 1));
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file.getAbsolutePath();
    }

    public abstract static class ResultCallback<T> {
        /**
         * Runs on the main thread; request is null when the request could not even be built.
         */
        public abstract void onError(Request request, Exception e);

        protected abstract void onResponse(T response);
    }
}
