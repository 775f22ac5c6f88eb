/*
 * Static helpers for one download. openConnection sends the request and rejects error statuses,
 * hasUnacceptableContentType checks the served type against a list of prefixes, and downloadToFile
 * copies the body into a file, reporting progress and deleting the file unless the copy completes.
 * The connection returned by openConnection has already received its response, so it is the one to
 * pass to the other two.
 */
package com.mivorio.dev133737.app131212;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Opening a download, checking what it serves and streaming it into a file.
 */
final class ConnectionFilter {
    /**
     * Private constructor; the class holds only static methods.
     */
    private ConnectionFilter() {
    }

    /**
     * Follows redirects; a status other than 2xx throws (FileNotFoundException for 404).
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String extra, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        // getResponseCode sends the request, so the Accept header and timeouts must be set before
        // this line. With redirects followed, the status is the final response's.
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new FileNotFoundException(url);
        }
        // Any status outside 200 to 299, such as 304 or 500, throws an IOException naming the
        // status and the URL. A 404 has already become FileNotFoundException.
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " " + url);
        }
        return connection;
    }

    /**
     * True when the served content type starts with one of the given types.
     */
    static boolean hasUnacceptableContentType(URLConnection connection, Collection types) {
        String contentType = connection.getContentType();
        // With no Content-Type header, the connection is accepted.
        if (contentType == null) {
            return false;
        }
        contentType = contentType.toLowerCase(Locale.US);
        for (Object type : types) {
            // Prefix matching on lowercased text lets parameters through, so "Audio/X-SCPLS;
            // charset=UTF-8" matches "audio/x-scpls". Each element must be a String or the cast
            // throws.
            if (contentType.startsWith(((String) type).toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the body into the file. When the listener asks to stop, or the transfer fails, the
     * partial file is deleted.
     */
    static void downloadToFile(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
        // The first call gives the total size, which is -1 when the server sent no length.
        listener.onBytesRead(connection.getContentLength());
        boolean complete = false;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                total += n;
                // total is the running byte count, so reads of 8192, 8192 and 100 bytes give 8192,
                // 16384 and 16484. A true answer stops the copy at once.
                if (listener.onProgress(total)) {
                    return;
                }
            }
            complete = true;
        } finally {
            out.close();
            in.close();
            connection.disconnect();
            // complete is set only after the loop reaches end of stream, so an early return or an
            // exception leaves it false. The partial file is then removed after the streams are
            // closed and the connection is dropped.
            if (!complete) {
                file.delete();
            }
        }
    }
}
