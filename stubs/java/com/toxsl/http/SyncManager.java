// Stand-in for the toxsl http library's SyncManager (not served by any registry): posts form params to
// the base url + path with loopj and calls the listener back on the main thread, with the controller and
// action taken from the path (api/<controller>/<action>/...) and the status from the answer's "status".
package com.toxsl.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SyncManager {
    private static SyncManager instance;
    private final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private String baseUrl = "";

    private SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncManager(context);
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl, String token) {
        this.baseUrl = baseUrl;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean sendToServer(String path, RequestParams params, final SyncEventListner listener) {
        if (!isNetworkAvailable()) {
            return false;
        }
        String[] parts = path.split("/");
        final String controller = parts.length > 1 ? parts[1] : "";
        final String action = parts.length > 2 ? parts[2] : "";
        client.post(baseUrl + path, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onSyncStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                listener.onSyncProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFinish() {
                listener.onSyncFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSyncSuccess(controller, action, response.optBoolean("status"), response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            private void fail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 403) {
                    listener.onSyncForbidden(statusCode, responseString);
                } else {
                    listener.onSyncFailure(statusCode, headers, responseString, throwable);
                    listener.onSyncFailure(statusCode);
                }
            }
        });
        return true;
    }
}
