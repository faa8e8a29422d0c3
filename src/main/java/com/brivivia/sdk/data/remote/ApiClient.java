/*
 * Builds one JSON object from alternating names and values, POSTs it to the server URL plus a
 * path, and unwraps the common answer envelope. post does the blocking exchange and throws on any
 * failure. call runs post on a shared cached thread pool and turns its outcome into exactly one
 * Callback method on the main thread. Requests run at the same time, so answers arrive in the
 * order they finish, not the order they were sent.
 */
package com.brivivia.sdk.data.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.ContextUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON over HTTP to the channel backend, whose address is the manifest meta-data "btgo_server_url".
 * Every answer is {"code": 0 for success, "msg", "data"}.
 */
public class ApiClient {

    public static final String TAG = ApiClient.class.getSimpleName();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(String msg);
    }

    /**
     * Reads the address from the manifest meta-data on every call, and rethrows the checked lookup
     * failure as an unchecked one.
     */
    public static String getServerUrl() {
        Context context = ContextUtil.getContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("btgo_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocking call; keyValues are the body's names and values in turn. Throws on a failed answer.
     */
    public static JSONObject post(String path, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        // Names and values must come in pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException. org.json's put drops a name
        // whose value is null, so an absent user id or token is left out of the body.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        // Both timeouts are in milliseconds: 5 s to connect and 10 s waiting on a read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws here for an HTTP error status, so such answers fail before the
        // code check.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        JSONObject resp = new JSONObject(buffer.toString("UTF-8"));
        // A missing code counts as -1, so only an explicit 0 is success. Otherwise the server's
        // msg, or a fixed fallback, becomes the exception message.
        if (resp.optInt("code", -1) != 0) {
            throw new IOException(resp.optString("msg", "请求失败"));
        }
        JSONObject data = resp.optJSONObject("data");
        // Never returns null, which is what lets call read a null data as failure.
        return data != null ? data : new JSONObject();
    }

    /**
     * Runs post off the main thread and answers the callback, when given, on the main thread.
     */
    public static void call(final String path, final Callback callback, final Object... keyValues) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String error = null;
                try {
                    data = post(path, keyValues);
                } catch (Exception e) {
                    LogUtil.d(TAG, path + "->" + e);
                    // onFailure always gets text, because an exception with no message is given a
                    // fixed fallback.
                    error = e.getMessage() != null ? e.getMessage() : "网络异常";
                }
                // Without a callback the request still runs, and a failure is only logged.
                if (callback == null) {
                    return;
                }
                final JSONObject result = data;
                final String msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(msg);
                        }
                    }
                });
            }
        });
    }
}
