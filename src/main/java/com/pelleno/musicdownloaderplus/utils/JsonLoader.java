/*
 * Fetches a URL, reads the whole body into memory, decodes it as UTF-8 and parses it as one JSON
 * object.
 */
package com.pelleno.musicdownloaderplus.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

    public static JSONObject loadFromUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty body, a JSON array or an HTML page all fail to parse here.
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            // Wrapping lets callers handle bad JSON and network failure as one IOException.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
