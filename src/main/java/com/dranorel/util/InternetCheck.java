/*
 * One-shot AsyncTask that checks for working internet access, not just a connected network. On a
 * background thread it confirms an active network and then requests a URL that should answer 204
 * with an empty body. It posts the boolean result to the listener on the activity's UI thread.
 * isInternetConnectionAvailable stores the listener and starts the task, and an AsyncTask can be
 * executed only once per instance.
 */
package com.dranorel.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetCheck  extends AsyncTask<Void, Void, Void> {
        private Activity activity;

        public InternetCheck(Activity activity) {
            super();
            this.activity = activity;
        }

        private InternetCheckListener listener;

        public interface InternetCheckListener {
            void onComplete(boolean internet);
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean hasInternet = hasInternetAccess();
            // The listener is called on the UI thread, not the worker thread.
            activity.runOnUiThread(() -> listener.onComplete(hasInternet));
            return null;
        }

        public void isInternetConnectionAvailable(InternetCheckListener listener) {
            this.listener = listener;
            execute();
        }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager= (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE) ;
        // Any active network counts here, even one without working access.
        return (connectivityManager.getActiveNetworkInfo()!=null);
    }

    private boolean hasInternetAccess() {
        if(isNetworkAvailable()){
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                // Both a 204 code and zero length are required, so a reply such as 200 with a body
                // gives false.
                return (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0);
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        // No active network, or any I/O error, gives false.
        return false;
    }
    }
