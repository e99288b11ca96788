// Stand-in for the toxsl http library's listener (not served by any registry): the callbacks the app implements.
package com.toxsl.http;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface SyncEventListner {
    void onSyncStart();

    void onSyncProgress(int bytesWritten, int totalSize);

    void onSyncProgress(long bytesWritten, long totalSize);

    void onSyncFinish();

    void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject);

    void onSyncFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable);

    void onSyncFailure(int statusCode);

    void onSyncForbidden(int statusCode, String errorResponse);
}
