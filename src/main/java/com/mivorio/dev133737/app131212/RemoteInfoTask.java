/*
 * Fetches live statistics for a stream in an AsyncTask, with the stream URL as the first argument
 * to execute. doInBackground passes that URL to fetch, and onPostExecute gives the resulting
 * StreamInfo to the callback. If the task was cancelled, onCancelled has already dropped the
 * callback and nothing is delivered.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a station server's status page (scheme://host:port/7.html of a stream URL), whose body is
 * "current,status,peak,max,unique,bitrate,title". Any failure gives StreamInfo.empty(). A
 * cancelled task reports nothing.
 */
public final class RemoteInfoTask extends AsyncTask implements CancelableTask {
    private static final int TIMEOUT_MILLIS = 10000;
    private StreamInfoCallback callback;

    public RemoteInfoTask(StreamInfoCallback callback) {
        this.callback = callback;
    }

    static StreamInfo fetch(String stationUrl) {
        try {
            URL url = new URL(stationUrl);
            HttpURLConnection connection = (HttpURLConnection) new URL(url.getProtocol(), url.getHost(), url.getPort(), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Status pages answer browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                // Lines are joined without separators, so the tag search below runs on one
                // continuous string.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    page.append(line);
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
            String text = page.toString();
            // Both tags are searched in lower case, so <BODY> also matches; if either tag is
            // missing, substring throws and the catch returns empty().
            int start = text.toLowerCase().indexOf("<body>");
            int end = text.toLowerCase().indexOf("</body>");
            // The limit of 7 keeps commas inside the title, e.g. "12,1,40,100,9,128,A, B" gives
            // the title "A, B", untrimmed; fewer than seven fields throws and gives empty().
            String[] fields = text.substring(start + "<body>".length(), end).split(",", 7);
            ConfigBuilder builder = new ConfigBuilder();
            builder.currentListeners = Integer.parseInt(fields[0].trim());
            builder.status = Integer.parseInt(fields[1].trim());
            builder.peakListeners = Integer.parseInt(fields[2].trim());
            builder.maxListeners = Integer.parseInt(fields[3].trim());
            builder.uniqueListeners = Integer.parseInt(fields[4].trim());
            builder.bitrate = Integer.parseInt(fields[5].trim());
            return builder.setSongTitle(fields[6]).build();
        } catch (Exception e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return fetch((String) args[0]);
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && this.callback != null) {
            this.callback.onStreamInfoReceived((StreamInfo) result);
        }
    }
}
