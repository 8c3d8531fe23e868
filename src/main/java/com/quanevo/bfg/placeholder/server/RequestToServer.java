/*
 * Runs one HTTP GET as an AsyncTask. doInBackground opens the first URL given, reads the whole
 * body into memory, logs the status and the body, and returns the body as the task's result. On
 * IOException it logs and returns null, and the connection is disconnected in every case.
 */
package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends an HTTP GET to the given URL off the UI thread. A failure is only logged. */
public class RequestToServer extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is used, and execute needs at least one URL.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for an error status, so such replies take the null path before
            // the status is logged.
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(answer);
            }
            Log.d("RequestToServer", connection.getResponseCode() + " " + answer);
            // Decoded with the platform's default charset.
            return answer.toString();
        } catch (IOException e) {
            Log.e("RequestToServer", "Request failed: " + urls[0], e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
