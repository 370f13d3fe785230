/*
 * Runs one blocking HttpClient request on the background thread and only logs the status code of
 * the reply.
 */
package helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports the app's first launch, with the app name it is given, to the more-apps server.
 */
public class FirstLaunchTask extends AsyncTask<String, Void, Void> {
    public FirstLaunchTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... appNames) {
        try {
            // Only the first argument is used. It passes through URLEncoder, so "Card Maker" is
            // requested as first_launch/Card+Maker.
            HttpClient.fetch("first_launch/" + URLEncoder.encode(appNames[0], "UTF-8"), new HttpClient.FetchCallback() {
                @Override
                public void onResponse(int code, String body) {
                    Log.d("FirstLaunchTask", "Report answered " + code);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
