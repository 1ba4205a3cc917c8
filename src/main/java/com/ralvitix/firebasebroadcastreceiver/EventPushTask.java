/*
 * Sends one POST of a JSON body to an event URL on AsyncTask's background thread and yields the
 * HTTP status code. It yields null when an IOException or IllegalArgumentException is thrown. The
 * five string parameters are positional: URL, body, then the X-APP-ID, X-ACCESS-TOKEN and X-UID
 * header values.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts an event's JSON to the event server, run as execute(url, json, xAppId, ipmToken, ipmUid).
 */
public class EventPushTask extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("X-APP-ID", params[2]);
            connection.setRequestProperty("X-ACCESS-TOKEN", params[3]);
            connection.setRequestProperty("X-UID", params[4]);
            // The stream is closed before getResponseCode(), so the whole body is written before
            // the status line is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            Log.e("EventPush", "response code: " + code);
            return code;
        } catch (IOException | IllegalArgumentException e) {
            Log.e("EventPush", "post event failed: " + e);
            return null;
        } finally {
            // Runs on success and on failure alike; connection is still null when the URL could
            // not be opened.
            if (connection != null) connection.disconnect();
        }
    }
}
