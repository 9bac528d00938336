/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the reply body as a UTF-8
 * string. httpGet passes a null body to request, which sends a GET for null and a URL-encoded form
 * POST otherwise. Any status other than 200 becomes an IOException, and the connection is
 * disconnected on success and failure alike.
 */
package com.dji.video.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Milliseconds, applied separately as the connect limit and the read limit, so each phase may
     * wait up to 10 s.
     */
    static final int TIMEOUT = 10000;

    /**
     * Returns the reply body of a GET; a failed request throws.
     */
    public static String httpGet(String url) throws IOException {
        return request(url, null);
    }

    /**
     * GET when body is null, else a form POST of body. Throws unless the server answers 200.
     */
    static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (body != null) {
                // Must be set before getOutputStream; enabling output also turns the request into
                // a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass appends at most
            // 4096 bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
