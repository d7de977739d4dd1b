/*
 * Two static helpers: one builds Base64 ids from text, the other checks that a network is up and
 * that a link answers with HTTP 200.
 */
package com.pelleno.musicdownloaderplus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SongChecker {

    // Base64 of the text's UTF-8 bytes, as mp3xd builds its page ids
    public static String base64(String text) {
        try {
            // NO_WRAP keeps the result on one line, with no line breaks, so "abc" gives "YWJj".
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }

    // true when a network is up and the link answers 200
    public static boolean isReachable(Context context, String link) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // This check is made first so that no request is tried without a network.
        if (network == null || !network.isConnected()) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(10000);
            // Only exactly 200 counts. Any other code, including 204 or 404, gives false, and so
            // does a connect timeout after 10 seconds.
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
