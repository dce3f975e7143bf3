/*
 * Performs one HTTP POST over HttpURLConnection and returns the body as a string. post opens a
 * configured connection and writes the encoded body. readResponse then records the status code,
 * undoes gzip or deflate content encoding, and reads everything through readAll. The status code
 * lives in a field, so an instance reflects only its latest response; newDefault creates one with
 * 20-second connect and read timeouts.
 */
package com.master.booster.net;

import android.content.Context;

import com.master.booster.apptask.NetworkUtils;
import com.master.booster.util.MemInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpRequester {
    private boolean initialized;

    private int connectTimeout;
    private int readTimeout;
    private int responseCode;

    private HttpRequester(int connectTimeout, int socketTimeout) {
        this.initialized = false;

        this.connectTimeout = connectTimeout;
        this.readTimeout = socketTimeout;
    }

    public static HttpRequester newDefault() {
        // Both timeouts are in milliseconds.
        return new HttpRequester(20 * 1000, 20 * 1000);
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        String encoding = conn.getContentEncoding();
        // Recorded before the body is read, so getResponseCode has the status even if reading the
        // stream then fails.
        responseCode = conn.getResponseCode();

        InputStream input = null;
        try {
            input = conn.getInputStream();
        } catch (IllegalStateException e) {
            // input stays null and is reported below
        }

        if (input == null) {
            throw new IOException("HttpURLConnection.getInputStream() returned null");
        }

        // Only gzip and deflate, the encodings requested in Accept-Encoding, are unwrapped. Any
        // other encoding is read as raw bytes.
        if (encoding != null && encoding.contains("gzip")) {
            input = new GZIPInputStream(input);
        } else if (encoding != null && encoding.contains("deflate")) {
            input = new InflaterInputStream(input);
        }

        final byte[] dataRead;
        try {
            dataRead = readAll(input);
        } finally {
            // Closes the stream, including any decompressor wrapper, even when reading throws.
            MemInfo.closeQuietly(input);
        }

        // Decodes with the platform default charset, not the charset passed for the request.
        return new String(dataRead);
    }

    private HttpURLConnection openConnection(Context ctx, String url, boolean doOutput, String charset,
            HashMap<String, String> headParams) throws IOException {
        HttpURLConnection conn = NetworkUtils.openConnection(ctx, url);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // A Charset request header carrying the caller's charset name, sent alongside
        // Accept-Encoding.
        conn.setRequestProperty("Charset", charset);

        if (headParams != null) {
            applyHeaders(conn, headParams);
        }

        if (doOutput) {
            conn.setDoOutput(true);
        }
        // Every property is set here, before the connection opens. post connects on
        // getOutputStream, after which request properties can no longer change.
        conn.setRequestMethod(doOutput ? "POST" : "GET");

        return conn;
    }

    private void applyHeaders(HttpURLConnection conn, HashMap<String, String> headParams) {
        for (Entry<String, String> header: headParams.entrySet()) {
            conn.addRequestProperty(header.getKey(), header.getValue());
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream. It does not close the input, which stays with
     * the caller.
     */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        final byte[] bytes = new byte[1024];
        int n = 0;
        while ((n = input.read(bytes, 0, bytes.length)) != -1) {
            output.write(bytes, 0, n);
        }

        return output.toByteArray();
    }

    public String post(Context ctx, String url, String data, String charset) throws IOException {
        HttpURLConnection conn = openConnection(ctx, url, true, charset, null);

        DataOutputStream output = null;
        try {
            output = new DataOutputStream(conn.getOutputStream());
            // The body is encoded with the same charset named in the header. An unsupported name
            // fails here and is rethrown below.
            output.write(data.getBytes(charset));
            output.flush();
            return readResponse(conn);
        } catch (Exception e) {
            // Any failure, including those from readResponse, is rethrown as an IOException
            // carrying only the original's toString text.
            throw new IOException(e.toString());
        } finally {
            // The output stream is closed and the connection disconnected on every path, success
            // or failure.
            MemInfo.closeQuietly(output);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns 0 until a response has been read.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
