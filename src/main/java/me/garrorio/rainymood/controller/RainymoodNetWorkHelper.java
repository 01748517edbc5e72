package me.garrorio.rainymood.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class RainymoodNetWorkHelper {

    public int getStatusCodeByGetType(String url) throws IOException {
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
        HttpURLConnection connection = open(url, Collections.emptyMap());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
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
