/*
 * Background task that opens an audio stream URL asking for interleaved ICY metadata. It takes the
 * station name from the icy-name header and the StreamTitle from the first in-band metadata block.
 * doInBackground runs fetchTrackInfo off the UI thread. onPostExecute passes the result to the
 * MetadataListener unless the task was cancelled or clearCallback was called. If the icy-metaint
 * header is missing, the interval is searched for in raw header text at the start of the body,
 * unless ConnectionFilter.hasUnacceptableContentType reports true for the four stream formats'
 * combined type lists.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a stream's ICY name and current title in the background; an I/O or URL error, or an
 * interval that is not a number, returns whatever was gathered.
 */
final class IcyMetadataTask extends AsyncTask {

    private TrackInfo fetchTrackInfo(String... strings) {
        InputStream inputStream = null;
        URLConnection connection;
        TrackInfo trackInfo = new TrackInfo();
        try {
            // Only the first argument is used, as the stream URL.
            this.streamUrl = strings[0];
            this.startTime = System.currentTimeMillis();
            connection = new URL(this.streamUrl).openConnection();
            // Asks an ICY server to insert metadata blocks into the audio data at a fixed
            // interval.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.connect();
            Map headers = connection.getHeaderFields();
            inputStream = new BufferedInputStream(connection.getInputStream());
            if (headers.containsKey("icy-name")) {
                // Only the first value of a repeated header is used.
                trackInfo.streamName = (String) ((List) headers.get("icy-name")).get(0);
            }
            int metaDataOffset;
            if (!headers.containsKey("icy-metaint")) {
                int typeCount = FirstStreamFormat.types.size() + SecondStreamFormat.types.size()
                        + ThirdStreamFormat.types.size() + FourthStreamFormat.types.size();
                List excludedTypes = new ArrayList(typeCount);
                excludedTypes.addAll(FirstStreamFormat.types);
                excludedTypes.addAll(SecondStreamFormat.types);
                excludedTypes.addAll(ThirdStreamFormat.types);
                excludedTypes.addAll(FourthStreamFormat.types);
                // A true result ends the fetch here, returning only the station name if one was
                // found.
                if (ConnectionFilter.hasUnacceptableContentType(connection, excludedTypes)) {
                    this.noMetadata = true;
                    return trackInfo;
                }
                // The interval header is missing, so look for it in the raw response headers
                CharRingBuffer headerBuffer = new CharRingBuffer(4096);
                long headerStartTime = System.currentTimeMillis();
                int count = 0;
                while (true) {
                    int b = inputStream.read();
                    if (b == -1) {
                        break;
                    }
                    headerBuffer.addLast((char) b);
                    if (headerBuffer.endsWith("\r\n\r\n")) {
                        break;
                    }
                    if (isCancelled()) {
                        return trackInfo;
                    }
                    // About every 32K bytes the elapsed time is checked. Reading continues only
                    // while it is at least zero and under timeoutMs; otherwise the fetch stops
                    // with no title.
                    if (count > 32768) {
                        count = 0;
                        long elapsed = System.currentTimeMillis() - headerStartTime;
                        if (elapsed >= 0 && elapsed < this.timeoutMs) {
                            continue;
                        }
                        this.noMetadata = true;
                        return trackInfo;
                    } else {
                        count++;
                    }
                }
                // Matches a line such as "\r\nicy-metaint: 16000\r\n"; group 2 is trimmed and
                // parsed, and when nothing matches, -1 marks that there is no metadata.
                Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n")
                        .matcher(headerBuffer.toString());
                if (matcher.find()) {
                    metaDataOffset = Integer.parseInt(matcher.group(2).trim());
                } else {
                    metaDataOffset = -1;
                }
            } else {
                // A non-numeric value throws NumberFormatException, which is caught below.
                metaDataOffset = Integer.parseInt((String) ((List) headers.get("icy-metaint")).get(0));
            }
            if (metaDataOffset == -1) {
                this.noMetadata = true;
            } else {
                this.metaStartTime = System.currentTimeMillis();
                StringBuilder metadataBuilder = new StringBuilder(4080);
                // Length of the metadata block in bytes; it starts at 4080 (255 * 16) so the loop
                // cannot stop early before the real length byte is read.
                int self = 4080;
                int i = 0;
                while (true) {
                    int b = inputStream.read();
                    if (b == -1) {
                        break;
                    }
                    i++;
                    // Worked example with interval 16000: bytes 1 to 16000 are audio and byte
                    // 16001 is the length byte. A value of 2 there means 32 bytes, so bytes 16002
                    // to 16033 are collected and the loop stops at 16033. A length byte of 0 stops
                    // the loop at once with empty metadata.
                    if (i == metaDataOffset + 1) {
                        self = b * 16;
                    }
                    // Zero bytes, which pad the block, are skipped.
                    if (i > metaDataOffset + 1 && i <= metaDataOffset + 1 + self && b != 0) {
                        metadataBuilder.append((char) b);
                    }
                    if (i > metaDataOffset + self) {
                        break;
                    } else if (isCancelled()) {
                        break;
                    }
                }
                // When StreamTitle is absent, title keeps its "" default.
                Map metaData = parseMetadata(metadataBuilder.toString());
                if (metaData.containsKey("StreamTitle")) {
                    trackInfo.title = (String) metaData.get("StreamTitle");
                    trackInfo.title = trackInfo.title.trim();
                }
            }
        } catch (MalformedURLException muEx) {
            // the track info gathered so far is returned
        } catch (NumberFormatException nfEx) {
            // an interval that is not a number: the track info gathered so far is returned
        } catch (IOException ioEx) {
            // the track info gathered so far is returned
        } finally {
            // The stream is closed on every path, including early returns and caught errors.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        return trackInfo;
    }

    /**
     * Splits on ';' and keeps entries of the form key='value' with a letters-only key. For
     * example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle "A - B" and StreamUrl "". A
     * value containing ';' is split apart, so neither piece matches and that entry is dropped.
     */
    private static Map parseMetadata(String input) {
        Map metaData = new HashMap();
        String[] dataPoints = input.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < dataPoints.length; i++) {
            Matcher matcher = pattern.matcher(dataPoints[i]);
            if (matcher.find()) {
                metaData.put(matcher.group(1), matcher.group(2));
            }
        }
        return metaData;
    }

    private long startTime;
    private boolean noMetadata;
    private long metaStartTime;
    private MetadataListener callback;
    private String streamUrl;
    /**
     * Time limit in milliseconds for the raw header search only.
     */
    private long timeoutMs;

    public IcyMetadataTask(MetadataListener callback, long timeoutMs) {
        this.noMetadata = false;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Detaches the listener so the result is not delivered; the background fetch itself keeps
     * running.
     */
    public final void clearCallback() {
        this.callback = null;
    }

    /**
     * Returns "" before the task has started and after it is cancelled.
     */
    public final String getStreamUrl() {
        return this.streamUrl != null ? this.streamUrl : "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchTrackInfo((String) params[0]);
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
        this.streamUrl = "";
        this.metaStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;
        // Both checks are needed: the task may be cancelled, or clearCallback may have been
        // called, while the fetch was running.
        if (!isCancelled() && this.callback != null) {
            if (trackInfo != null) {
                this.callback.onMetadata(trackInfo.title, trackInfo.streamName);
            } else {
                this.callback.onMetadata("", "");
            }
        }
    }
}
