package com.tornetra.animal_elimination.http;

import android.util.Log;

import com.google.gson.Gson;
import com.tornetra.animal_elimination.common.ApiUrls;
import com.tornetra.animal_elimination.http.bean.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.HttpResultCallback;
import unnamed.MainThreadRunner;

/**
 * Calls the app's server: posts a body as JSON to a path of ApiUrls.getBaseUrl() off the main
 * thread, and answers on the main thread. An HTTP error, or an answer whose code is not 200, goes to
 * the error consumer.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    public static final ApiClient instance = new ApiClient();

    private final Gson gson = new Gson();

    public <T> Disposable post(String path, Object body, HttpResultCallback<T> callback, Consumer<Throwable> onError) {
        return Observable.fromCallable(() -> {
            T result = gson.fromJson(send(path, body), callback.getResultType());
            return result;
        }).subscribeOn(Schedulers.io()).subscribe(
                result -> MainThreadRunner.post(() -> callback.onSuccess(result)),
                error -> MainThreadRunner.post(() -> {
                    try {
                        onError.accept(error);
                    } catch (Exception e) {
                        Log.e(TAG, path + ": error handler failed", e);
                    }
                }));
    }

    /**
     * Errors are only logged.
     */
    public static <T> Disposable request(String path, Object body, HttpResultCallback<T> callback) {
        return instance.post(path, body, callback, error -> Log.w(TAG, path + " failed", error));
    }

    /**
     * Sends and forgets; errors are only logged.
     */
    public static Disposable post(String path, Object body) {
        return request(path, body, new HttpResultCallback<HttpResult<Object>>() {
            @Override
            public void onSuccess(HttpResult<Object> data) {
            }
        });
    }

    private String send(String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.getBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            }
            String json = text.toString("UTF-8");
            HttpResult<?> result = gson.fromJson(json, HttpResult.class);
            if (result == null || result.getCode() != 200) {
                throw new IOException(path + " refused: " + (result == null ? json : result.getMsg()));
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }
}
