/*
 * Static blocking HTTP helpers. get sends every GET through resolve, with 15-second connect and
 * read timeouts, and returns the whole body. fetch and download turn its IOException into an error
 * string or false, and encodeFile gives null when a local file can't be read. The network calls
 * block, so they must not run on Android's main thread.
 */
package network;

import android.util.Base64;

import com.brilanex.app_sdk.loggers.Log;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's HTTP GET helper and its shared Gson. When the content.server setting holds a server's
 * URL, requests go to that server with the same path and query.
 */
public final class NetworkClient {
    public static final NetworkClient instance = new NetworkClient();
    private static final Gson gson = new Gson();
    private static final int TIMEOUT_MS = 15000;

    private NetworkClient() {
    }

    public static Gson getGson() {
        return gson;
    }

    /** The URL as requested: on the content server when the setting names one. */
    public static String resolve(String url) {
        String server = System.getProperty("content.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Everything from the first slash after the host is kept, so server replaces the scheme
        // and host: a URL with a path of /news and query ?p=2 becomes server followed by
        // /news?p=2. A URL without :// or without a path gives just server.
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /** GETs the URL into out.body; a failure or an error status leaves its text in out.error. */
    public static void fetch(ResponseBuffer out, String url) {
        // Both fields are cleared first, so a reused ResponseBuffer never shows an earlier call's
        // result; success sets only body, an IOException only error.
        out.body = null;
        out.error = null;
        try {
            byte[] body = get(url);
            // The body is decoded as UTF-8 whatever charset the response declares.
            out.body = new String(body, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("NetworkClient", "GET " + url + " failed", e);
            out.error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /** Saves what the URL answers into the file; false when it could not. */
    public static boolean download(File file, String url) {
        try {
            byte[] body = get(url);
            // The file is opened only after the whole body has arrived, so a failed GET leaves an
            // existing file untouched.
            try (OutputStream stream = new FileOutputStream(file)) {
                stream.write(body);
            }
            return true;
        } catch (IOException e) {
            Log.e("NetworkClient", "download " + url + " failed", e);
            return false;
        }
    }

    /** The file's bytes in Base64, or null when it can't be read. */
    public static String encodeFile(File file, String name) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e("NetworkClient", "Can't read " + name, e);
            return null;
        }
    }

    private static byte[] get(String url) throws IOException {
        // resolve is applied only here, so logs and error texts show the caller's URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status outside 200 to 299, such as 404, becomes an IOException naming the status
            // and URL.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
