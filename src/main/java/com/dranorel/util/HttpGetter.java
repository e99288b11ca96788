/*
 * Downloads a URL's body on a background AsyncTask and reports to a handler; two static helpers
 * turn response text into a JSON value or plain string, and save bytes to a file. Building an
 * HttpGetter starts the download at once. The handler then gets onStart, then onFinish, then one
 * of onSuccess or onFailure, all on the main thread.
 */
package com.dranorel.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;

public class HttpGetter {
    private HttpResponseHandler handler;

    public interface HttpResponseHandler {
        void onStart();

        void onProgress(Integer integer);

        void onSuccess(byte[] httpBytes);

        void onFailure(String s);

        void onFinish();
    }

    /**
     * The request starts inside the constructor, so the handler must be ready before construction.
     */
    HttpGetter(String url, HttpResponseHandler handler) {
        this.handler = handler;
        new DownloadFile().execute(url);
    }

    class DownloadFile extends AsyncTask<String, Integer, byte[]> {
        /**
         * Set in doInBackground and read in onPostExecute to explain a null result.
         */
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.onStart();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            handler.onProgress(values[0]);
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(strings[0]);
            error = "";
            try {

                HttpResponse httpResponse = httpClient.execute(get);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only status 200 counts as success; any other code, such as 404, becomes the
                // failure message "Status Code =404".
                if (statusCode == 200) {
                    return EntityUtils.toByteArray(httpResponse.getEntity());
                } else {
                    error = "Status Code =" + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                error = e.getMessage();
            }
            // A null result tells onPostExecute to report failure.
            return null;
        }

        @Override
        protected void onPostExecute(byte[] s) {
            super.onPostExecute(s);
            // onFinish runs before the outcome callback, so handlers see the finish first.
            handler.onFinish();
            if (s == null) {
                handler.onFailure(error);
            } else {
                handler.onSuccess(s);
            }

        }
    }

    /**
     * Text starting with { or [ is parsed by JSONTokener; other text comes back as the trimmed
     * string. For example, " [1,2] " yields a JSONArray and " ok " yields "ok". Malformed JSON
     * throws JSONException to the caller.
     */
    public static Object parseResponse(String response) throws JSONException {
        Object parsed = null;
        String str = response.trim();
        Object o = str;
        if (str.startsWith("{") || str.startsWith("[")) {
            o = new JSONTokener(str).nextValue();
        }
        if (o != null) {
            parsed = o;
        } else {
            parsed = str;
        }
        return parsed;
    }


    /**
     * Uses the external storage root when it is mounted, and the app's private files dir
     * otherwise. Any folders in name are created first, so "media/a.jpg" creates baseDir/media.
     * Returns the written file, or null when opening or writing fails.
     */
    public static File writeToFile(Context context, String name, byte[] content) {

        File baseDir = context.getFilesDir();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = Environment.getExternalStorageDirectory();
        }
        int lastIndex = name.lastIndexOf("/");
        if (lastIndex != -1) {
            String dir = name.substring(0, lastIndex);
            (new File(baseDir, dir)).mkdirs();
        }

        File file = new File(baseDir, name);
        FileOutputStream os;
        try {
            os = new FileOutputStream(file.toString());
            os.write(content);
            os.close();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
