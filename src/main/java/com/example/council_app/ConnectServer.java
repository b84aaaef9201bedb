/*
 * Wraps a single HTTP exchange with the council's services. The constructor joins the configured
 * base address and a relative path, and the caller may set method before sending. sendData or
 * getData then opens the connection, records responseCode and returns the body stream, which
 * convertInputStreamToString reads and closes. responseCode is overwritten on every send, so it
 * reflects only the latest request of this instance.
 */
package com.example.council_app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

/**
 * One request to the council's services. The url is relative to the base address in the
 * server_url setting. The calls block, so callers run them from a task or accept the wait.
 */
public class ConnectServer {
    /**
     * HTTP method of the request; GET unless the caller sets it before sending.
     */
    public String method = "GET";
    /**
     * HTTP status of the last request, or 0 when the server could not be reached.
     */
    public int responseCode = 0;
    /**
     * Fixed at construction: the base and the relative part are joined as plain text, with no
     * separator added between them.
     */
    private final String url;

    public ConnectServer(String url, Context context) {
        this.url = context.getString(R.string.server_url) + url;
    }

    public InputStream getData() {
        return sendData(null);
    }

    /**
     * Sends data as a JSON body when it is not null. Returns the response body, also for error
     * codes, or null when the server could not be reached.
     */
    public InputStream sendData(JSONObject data) {
        try {
            // Quotes what a query may not hold as it is, e.g. the space after a picked date.
            URL plain = new URL(url);
            // User info and the fragment are passed as null, so any in the address are dropped.
            // Characters that are legal in a query, such as & or =, are not quoted even inside a
            // value.
            URL quoted = new URI(plain.getProtocol(), null, plain.getHost(), plain.getPort(),
                    plain.getPath(), plain.getQuery(), null).toURL();
            HttpURLConnection connection = (HttpURLConnection) quoted.openConnection();
            connection.setRequestMethod(method);
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(data.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode completes the request. If the host cannot be reached it throws,
            // which lands in the catch below.
            responseCode = connection.getResponseCode();
            // Codes from 400 up are read through getErrorStream, so callers still get the server's
            // message. That stream can be null when the error has no body, and
            // convertInputStreamToString turns null into "".
            return responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        } catch (Exception e) {
            // Any failure, including a malformed address or URISyntaxException, resets
            // responseCode to 0. Callers can then tell an unreachable server from an HTTP error
            // code.
            responseCode = 0;
            return null;
        }
    }

    /**
     * Reads the whole body as UTF-8 text; no body gives "".
     */
    public String convertInputStreamToString(InputStream inputStream) {
        if (inputStream == null)
            return "";
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = inputStream.read(buffer)) != -1; )
                result.write(buffer, 0, n);
            inputStream.close();
            // Decoding happens once, over the whole buffer. A multi-byte UTF-8 character split
            // between two 4096-byte reads still comes out whole.
            return result.toString("UTF-8");
        } catch (IOException e) {
            // A read failure gives the same "" as a missing body, so callers cannot tell the two
            // apart.
            return "";
        }
    }
}
