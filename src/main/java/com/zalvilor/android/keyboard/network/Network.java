/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns each response body
 * decoded as UTF-8. Every request starts in open, which sets the connect and read timeouts. POSTs
 * then go through post, which writes a fixed-length body. Every call ends in read, which collects
 * the body and disconnects. Parameter lists become form-encoded text through encode, used as the
 * GET query or the form POST body.
 */
package com.zalvilor.android.keyboard.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Blocking HTTP calls; run them off the main thread. Each returns the body, "" when it is empty.
 */
public class Network {
    /**
     * In milliseconds, and applied to both the connect and the read timeout, so each phase of a
     * stalled call can block for about 10 s.
     */
    private static final int TIMEOUT = 10000;

    public static String doHttpGet(Context context, String url, List<NameValuePair> params, boolean useCaches) throws IOException {
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(url);
        conn.setUseCaches(useCaches);
        return read(conn);
    }

    /**
     * A form post; params may be null.
     */
    public static String doHttpPost(Context context, String url, List<NameValuePair> params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null or empty list gives a zero-length body, which is still sent as a POST.
        return post(conn, encode(params).getBytes("UTF-8"));
    }

    /**
     * Sends body with the given headers, gzipped when they say Content-Encoding: gzip.
     */
    public static String doHttpPost(Context context, String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection conn = open(url);
        // Encoded before the header loop so that the gzip branch can replace it with compressed
        // bytes.
        byte[] data = body.getBytes("UTF-8");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
            // Header name and value are compared without regard to case.
            if ("Content-Encoding".equalsIgnoreCase(header.getKey()) && "gzip".equalsIgnoreCase(header.getValue())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                gzip.write(data);
                // Closing finishes the gzip trailer; calling toByteArray before the close would
                // leave the trailer out.
                gzip.close();
                // From here on data holds the compressed bytes, and post sets the request length
                // from these bytes, not from the UTF-8 length of body.
                data = bytes.toByteArray();
            }
        }
        return post(conn, data);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String post(HttpURLConnection conn, byte[] data) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Content-Length becomes data.length, and the output stream must receive exactly that many
        // bytes.
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // Reading the response waits for the server's reply to the body just written.
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // HttpURLConnection throws IOException here for error status codes, so an error reply
            // reaches the caller as an exception, not as a body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // An empty body comes back as "".
            return out.toString("UTF-8");
        } finally {
            // Disconnect runs even when reading throws.
            conn.disconnect();
        }
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Puts a separator before every pair except the first, e.g. [(a,1),(b,"x y")]
                // gives "a=1&b=x+y", because URLEncoder turns a space into +.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        // A null or empty list gives "".
        return sb.toString();
    }
}
