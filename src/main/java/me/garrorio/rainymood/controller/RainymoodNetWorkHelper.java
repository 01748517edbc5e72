/*
 * Blocking HTTP GET helpers over HttpURLConnection, each with 10-second connect and read timeouts.
 * One returns only the status code; the others copy the body, and only on a 200. Every connection
 * is disconnected in a finally block, and IO errors reach the caller as IOException, so calls
 * belong off the main thread.
 */
package me.garrorio.rainymood.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class RainymoodNetWorkHelper {

    public int getStatusCodeByGetType(String url) throws IOException {
        // Collections.emptyMap() is inferred here as Map<String, String>, so no headers are sent.
        return getStatusCodeByGetType(url, Collections.emptyMap());
    }

    public int getStatusCodeByGetType(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = open(url, headers);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    // The body of a GET answered with 200, or null for any other status.
    public String getBodyByGetType(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decoded as UTF-8 whatever charset the response declares; an empty 200 body gives ""
        // rather than null.
        return download(url, out) ? out.toString("UTF-8") : null;
    }

    // Copies the body of a GET answered with 200 to out; false for any other status.
    public boolean download(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = open(url, Collections.emptyMap());
        try {
            // getResponseCode sends the request; any other status returns false without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; out is written to but never closed,
            // which stays the caller's job.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
