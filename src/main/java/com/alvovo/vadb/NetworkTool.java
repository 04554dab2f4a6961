/*
 * Blocking HTTP GET helpers: getContent collects the body in memory through copy and decodes it as
 * UTF-8, while copy streams the body into any OutputStream that the caller owns and must close.
 */
package com.alvovo.vadb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads from the update server. Blocking: call it off the main thread.
 */
public class NetworkTool {

    /**
     * The body of url as UTF-8 text; an answer other than HTTP 200 is an IOException.
     */
    public static String getContent(String url) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        copy(url, content);
        return content.toString("UTF-8");
    }

    /**
     * Writes the body of url to out.
     */
    public static void copy(String url, java.io.OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connection may take at most 5 s to open, and each read may stall at most 10 s,
        // before a SocketTimeoutException is thrown.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The status is read a second time here, but the connection already holds it, so
                // no second request is made.
                throw new IOException(url + ": HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; a non-empty buffer never
            // reads 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } finally {
            // In the finally block, so the connection is released on a non-200 answer or a read
            // error too.
            conn.disconnect();
        }
    }
}
