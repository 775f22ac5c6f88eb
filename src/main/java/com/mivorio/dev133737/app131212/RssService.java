/*
 * Downloads the feed named by each intent's URL extra, parses it with a streaming XML parser and
 * hands the parsed elements to a FeedWriter bound to the content resolver and channel id. A
 * request with extras broadcasts FEED_STARTING first, and FEED_PROCESSED once the pending count is
 * back at zero. The general path sniffs the start of the body to choose RDF, RSS and Atom
 * handlers, while the Flickr path uses one media-enabled RSS handler. The running parser sits in a
 * static field so onDestroy can abort it.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.xmlstream.parser.StreamParseException;
import com.xmlstream.parser.StreamParser;
import com.xmlstream.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {

    /**
     * Set just before parsing starts and cleared after each request; it is static and read by
     * onDestroy on the main thread, which aborts any parse in progress.
     */
    private static StreamParser currentParser = null;
    /**
     * Raised before a fetch and lowered after it, and FEED_PROCESSED goes out only at zero;
     * IntentService handles intents one at a time, so it normally moves from 0 to 1 and back.
     */
    private static int pendingRequests = 0;

    private final static String ACTION_FEED_STARTING = "com.mivorio.dev133737.app131212.intent.action.FEED_STARTING";
    private final static String ACTION_FEED_PROCESSED = "com.mivorio.dev133737.app131212.intent.action.FEED_PROCESSED";
    private final static String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
    /**
     * These three are used as extra keys, alongside the literal URL and MEDIA_SUPPORT keys, not as
     * intent actions.
     */
    private final static String ACTION_CHANNEL_ID = "CHANNEL_ID";
    private final static String ACTION_FLICKR_ACTIVITY = "FLICKR_ACTIVITY";
    private final static String ACTION_YOUTUBE_FEED = "YOU_TUBE_FEED";

    private long channelId = -1;
    private String url = "";

    private WeakReference handlerRef = null;
    private Handler handler = null;
    private FeedWriter feedWriter = null;
    private FeedEntryParser parserBuilder = new FeedEntryParser();

    public RssService() {
        super("RssService");
    }

    /**
     * Posts a ToastRunnable to the main-thread Handler, since onHandleIntent runs on a worker
     * thread; the message is dropped if onCreate has not set the reference or the Handler has been
     * collected.
     */
    private void showMessage(final String msg) {
        if (handlerRef != null) {
            Handler handler = (Handler)handlerRef.get();
            if (handler != null) {
                handler.post(new ToastRunnable(this, msg));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler lets the worker thread post toasts
        // there. The field keeps it alive as long as the service, so the weak reference holds.
        handlerRef = new WeakReference(handler = new Handler());
    }

    @Override
    public void onDestroy() {

        // Read into a local once, so the worker thread clearing the static between the null check
        // and abort cannot cause a NullPointerException.
        StreamParser parser = currentParser;
        if (parser != null) {
            parser.abort();
            currentParser = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // Reset per request; when the intent has no extras nothing else runs, so neither broadcast
        // is sent and channelId keeps its previous value.
        url = "";
        if (extras != null) {
            channelId = extras.getLong(ACTION_CHANNEL_ID);
            url = extras.getString("URL");
            boolean bMediaSupport = extras.getBoolean("MEDIA_SUPPORT"),
                    bFlickr = extras.getBoolean(ACTION_FLICKR_ACTIVITY,
                            false),
                    bYouTube = extras.getBoolean(ACTION_YOUTUBE_FEED, false);

            // YouTube turns media support off for the parsers, yet bGetMedia below is still true
            // through bYouTube, so the FeedWriter still gets media.
            if (bYouTube) {
                bMediaSupport = false;
            }

            final Intent startIntent = new Intent();
            startIntent.setAction(ACTION_FEED_STARTING);
            startIntent.addCategory(CATEGORY_DEFAULT);
            startIntent.putExtra("URL", url);
            startIntent.putExtra("STARTING", true);
            sendBroadcast(startIntent);

            ++pendingRequests;
            StreamParser previousC = currentParser;
            if (!bFlickr) {
                ContentResolver cr = getContentResolver();
                String feedUrl = url;
                boolean bIsPinterest = ((feedUrl != null && !feedUrl
                        .equals("")) && feedUrl
                        .contains("www.pinterest.com"));
                long chId = channelId;
                boolean bGetMedia = (bMediaSupport || bYouTube) ? true
                        : false;
                feedWriter = new FeedWriter(cr, chId, bGetMedia,
                        bIsPinterest);
                System.setProperty("httpclient.useragent",
                        "Mozilla/5.0 (com.mivorio.dev133737.app131212)");
                HttpClient client = new DefaultHttpClient();

                HttpParams params = client.getParams();
                InputStream in = null;

                try {
                    HttpGet httpget = new HttpGet(feedUrl);
                    // Reads block at most 10,000 ms. Redirects are not followed, so a 3xx reply is
                    // handled as the response itself.
                    params.setParameter("http.socket.timeout", 10000);
                    params.setParameter("http.useragent",
                            "Mozilla/5.0 (com.mivorio.dev133737.app131212)");
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse resp = client.execute(httpget);
                    in = resp.getEntity().getContent();

                    PushbackInputStream pushbackStream = null;

                    // Check to see if the data is in GZIP format...
                    Header header = resp
                            .getFirstHeader("Content-Encoding");
                    // Decompression is wrapped in before the pushback stream, so sniffing and
                    // parsing both see plain XML bytes.
                    if (header != null
                            && header.getValue().equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(in);
                    }

                    try {
                        ContentInputStream countedStream = new ContentInputStream(
                                in);
                        // Capacity equals the sniff buffer size, so unreading everything from one
                        // 1024-byte read always fits.
                        pushbackStream = new PushbackInputStream(
                                countedStream, 1024); // 1024 bytes should
                        // be enough to check
                        // for an opening tag...

                        boolean bRDF = false, bAtom = false, bRSS = false;
                        byte[] buffer = new byte[1024];
                        // One read may return fewer than 1024 bytes, and only those are sniffed;
                        // the String spans the whole buffer, zero tail included. For example, a
                        // first read of 300 bytes holding <rss version="2.0"> sets only bRSS and
                        // those 300 bytes are pushed back.
                        int amountRead = pushbackStream.read(buffer);
                        String s = new String(buffer);

                        bRDF = s.contains("<rdf:RDF");
                        bAtom = s.contains("<feed");
                        bRSS = s.contains("<rss");

                        // Pushing the sniffed bytes back lets the parser read the document from
                        // its first byte; at end of stream read returns -1 and nothing is unread.
                        if (amountRead > 0) {
                            pushbackStream.unread(buffer, 0,
                                    amountRead);
                        }

                        // When no marker appears in the sniffed bytes, both RSS and Atom handlers
                        // are tried.
                        if (!bRDF && !bAtom && !bRSS) {
                            bRSS = true;
                            bAtom = true;
                        }

                        // Several formats may match: a body containing both <rdf:RDF and <rss gets
                        // the RDF feed, RDF channel and RSS handlers, in that order.
                        ArrayList parserList = new ArrayList();
                        if (bRDF) {
                            parserBuilder.addField(parserList,
                                    new RdfFeedParser(), bMediaSupport,
                                    bYouTube, true);
                            parserBuilder.addField(parserList,
                                    new RdfChannelParser(), bMediaSupport,
                                    bYouTube, true);
                        }
                        if (bRSS) {
                            parserBuilder.addField(parserList,
                                    new RssFeedParser(bMediaSupport),
                                    bMediaSupport, bYouTube, true);
                        }
                        if (bAtom) {
                            parserBuilder.addField(parserList,
                                    new AtomFeedParser(), bMediaSupport,
                                    bYouTube, true);
                        }

                        StreamParser parser = new StreamParser(
                                (ElementHandler[]) parserList
                                        .toArray(new ElementHandler[parserList
                                                        .size()]));
                        // Published before parsing so onDestroy can abort this parse.
                        previousC = currentParser;
                        currentParser = parser;
                        parser.parse(pushbackStream, feedWriter);
                    } catch (StreamParseException e) {
                        // Only parse errors are reported; any other exception from this block ends
                        // the request without a message.
                        showMessage(getString(R.string.error_parsing_xml));

                        e.getMessage();
                    } catch (Exception e) {
                        // Other failures end the request silently
                    } finally {
                        if (pushbackStream != null) {
                            pushbackStream.close();
                        }
                        in.close();
                    }
                } catch (UnknownHostException ex) {
                    // This catch must precede the IOException one, because UnknownHostException is
                    // a subclass and would otherwise be unreachable, which Java rejects.
                    showMessage(getString(R.string.unable_to_resolve_host));
                } catch (IOException ex) {
                    showMessage(ex.getMessage());
                } catch (IllegalArgumentException ex) {
                    showMessage(ex.getMessage());
                } catch (IllegalStateException ex) {
                    showMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            } else // Flickr activity feed
            {
                ContentResolver cr = getContentResolver();
                String feedUrl = url;
                // Flickr feeds always request media and are never treated as Pinterest.
                feedWriter = new FeedWriter(cr, channelId, true, false);
                System.setProperty("httpclient.useragent",
                        "com.mivorio.dev133737.app131212");
                HttpClient client = new DefaultHttpClient();

                HttpParams params = client.getParams();
                InputStream in = null;

                try {
                    HttpGet httpget = new HttpGet(feedUrl);
                    params.setParameter("http.socket.timeout", 10000);
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse resp = client.execute(httpget);
                    in = resp.getEntity().getContent();

                    PushbackInputStream pushbackStream = null;

                    // Check to see if the data is in GZIP format...
                    Header header = resp
                            .getFirstHeader("Content-Encoding");
                    if (header != null
                            && header.getValue().equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(in);
                    }

                    try {
                        // No sniffing happens on this path, so the pushback capacity goes unused
                        // and the body goes straight to the parser.
                        pushbackStream = new PushbackInputStream(in,
                                1024);

                        ArrayList parserList = new ArrayList();
                        // A single RSS handler with media on; the last flag is false here but true
                        // on the general path.
                        parserBuilder.addField(parserList,
                                new RssFeedParser(true), true, false, false);

                        final StreamParser parser = new StreamParser(
                                (ElementHandler[]) parserList
                                        .toArray(new ElementHandler[parserList
                                                .size()]));
                        currentParser = parser;
                        parser.parse(pushbackStream, feedWriter);
                    } catch (StreamParseException e) {
                        showMessage(getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        // Other failures end the request silently
                    } finally {
                        if (pushbackStream != null) {
                            pushbackStream.close();
                        }
                        in.close();
                    }
                } catch (UnknownHostException ex) {
                    showMessage(getString(R.string.unable_to_resolve_host));
                } catch (IOException ex) {
                    showMessage(ex.getMessage());
                } catch (IllegalArgumentException ex) {
                    showMessage(ex.getMessage());
                } catch (IllegalStateException ex) {
                    showMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
            }

            // Reached after either path once the fetch has finished or one of the caught
            // exceptions has been handled.
            --pendingRequests;

            if (pendingRequests == 0) {
                final Intent endIntent = new Intent();
                endIntent.setAction(ACTION_FEED_PROCESSED);
                endIntent.addCategory(CATEGORY_DEFAULT);
                endIntent.putExtra("URL", url);
                endIntent.putExtra("STARTING", false);
                sendBroadcast(endIntent);
            }
            // Cleared so a later onDestroy does not abort a parser that has already finished.
            if (currentParser != null) {
                currentParser = null;
            }
        }
    }
}
