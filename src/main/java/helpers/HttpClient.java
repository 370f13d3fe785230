/*
 * Builds the request URL by appending the path to AppConfig.serverUrl. It reads the whole reply as
 * UTF-8 text and hands it to the callback on the calling thread.
 */
package helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET requests to the more-apps server at AppConfig.serverUrl; callers run it off the
 * main thread.
 */
public class HttpClient {
    public interface FetchCallback {
        void onResponse(int code, String body);
    }

    /**
     * Hands the status and body to the callback. A request that gets no answer at all calls
     * nothing back, so no empty body is cached.
     */
    public static void fetch(String path, FetchCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
            // Each timeout is 15 seconds, so an unresponsive server can block the caller for about
            // 30 seconds before the IOException branch runs.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which may be null. In that
            // case the body is empty, but the callback still runs with the code.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            callback.onResponse(code, body.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Disconnect runs on both success and failure.
                connection.disconnect();
            }
        }
    }
}
