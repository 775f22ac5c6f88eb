/*
 * Static network helpers that resolve relative stream URLs against a base, classify the active
 * connection, and probe a URL with an HTTP HEAD request. Connection queries go through
 * ConnectivityManager's active network, which may be null.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    /**
     * A null input gives "". Strings that start with http:, https: or rtsp: (any case) come back
     * unchanged; any other string is resolved against the base URL with URI.resolve. For example,
     * "a.mp3" against a base ending in /dir/list.pls gives the same base directory followed by
     * a.mp3.
     */
    public static String resolveUrl(String urlString, String baseUrlString) {
        if (urlString == null) {
            return "";
        }
        if ((urlString.length() <= 4 || !"http:".equalsIgnoreCase(urlString.substring(0, 5))) && ((urlString.length() <= 5 || !"https:".equalsIgnoreCase(urlString.substring(0, 6))) && (urlString.length() <= 4 || !"rtsp:".equalsIgnoreCase(urlString.substring(0, 5))))) {
            try {
                URI baseUri = new URI(baseUrlString);
                URI resolvedUri = baseUri.resolve(new URI(urlString));
                if (resolvedUri == null) {
                    return "";
                }
                urlString = resolvedUri.toString();
                // A result that URLUtil does not accept as a valid URL becomes "", and a syntax
                // error also gives "", so callers only have to test for an empty string.
                if (!URLUtil.isValidUrl(urlString)) {
                    urlString = "";
                }
                return urlString;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return "";
            }
        }
        return urlString;
    }

    // True when connected over anything other than a non-roaming Wi-Fi or Ethernet network.
    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // A null network info counts as not Wi-Fi, but isConnected then returns false as well, so
        // having no network gives false. Roaming Wi-Fi that is connected gives true.
        return (!(activeNetworkInfo != null && !activeNetworkInfo.isRoaming() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) && isConnected(context));
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. Returns true only for an HTTP 200
     * reply to HEAD; an empty input or any URI, URL or I/O error gives false.
     */
    public static boolean isUrlReachable( String urlString) {
        boolean result = false;
        if (urlString == null || urlString.length() <= 0) {
            return false;
        }
        try {
            URI uri = new URI(urlString);
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            try {
                connection.setRequestMethod("HEAD");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = true;
                }
                // The connection is disconnected on the normal path and again before any exception
                // is rethrown.
                connection.disconnect();
            } catch (Throwable e) {
                connection.disconnect();
                throw e;
            }
            return result;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The result is null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
