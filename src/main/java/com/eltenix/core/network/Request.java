/*
 * Builds an HTTP call from a base URL and ordered parameters, then sends it synchronously. getUrl
 * assembles the query and appends the signature last when signing is on. send calls getUrl and
 * opens an HttpURLConnection with 15 s connect and read timeouts. When post data is set, it writes
 * that data as a JSON POST body, then reads the status and body into a Response. The secret key is
 * read from the SDKClient singleton each time getUrl runs, so the same post data feeds both the
 * body and the signature.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: GET, or POST when post data is set. Parameters go in the query, encoded with
 * UrlEncoder; a signed request adds "s", the SHA-256 hex of the encoded query, the post data and
 * the app's secret key.
 */
public class Request {
    private final String url;
    /**
     * Insertion-ordered, so the query, and with it the signature, follows the order of
     * addParameter calls; adding a key again replaces its value but keeps its first position.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    private byte[] postData;
    private boolean needSigned;

    public Request(String url) {
        this.url = url;
    }

    /** A null value is left out. */
    public void addParameter(String key, String value) {
        if (value != null) parameters.put(key, value);
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    /**
     * Only values pass through UrlEncoder; keys are appended as given.
     */
    public String getUrl() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(parameter.getKey()).append('=').append(UrlEncoder.urlEncodeQuietly(parameter.getValue(), "UTF-8"));
        }
        if (needSigned) {
            // The hash covers the query built so far, without the s parameter it produces.
            String signature = sign(query.toString(), postData, SDKClient.getInstance().getSecretKey());
            query.append(query.length() > 0 ? "&" : "").append("s=").append(signature);
        }
        if (query.length() == 0) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String sign(String query, byte[] postData, String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(query.getBytes(StandardCharsets.UTF_8));
            if (postData != null) digest.update(postData);
            digest.update(secretKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so SHA-256's 32 bytes give 64
            // characters.
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Blocks until the answer comes; code 0 when none came. */
    public Response send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Without post data the connection keeps the default method, GET.
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData);
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null, hence the
            // check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                in.close();
            }
            return new Response(code, body.toString("UTF-8"));
        } catch (Exception e) {
            CoreLog.e("ElteNix", "Request to " + url + " failed: " + e);
            return new Response(0, "");
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
