/*
 * Performs blocking HTTP GET and form POST requests over HttpURLConnection and reports the outcome
 * through OnHttpResult. get appends name/value pairs to the query string, and post writes a map as
 * a form-encoded body through setupPost. Both hand the open connection to onSuccess only for
 * status 200, and otherwise pass the status and message to onFailure. Any exception, including one
 * thrown from onSuccess, becomes onFailure with code 0, and the connection is disconnected once
 * the callback returns.
 */
package com.android.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpClient {

    /**
     * onSuccess must read what it needs from the connection before returning, because the caller
     * disconnects it right after.
     */
    public interface OnHttpResult {
        void onSuccess(HttpURLConnection urlConnection) throws Exception;
        void onFailure(int code, String exception);
    }

    /**
     * Joins entries as key=value separated by & in HashMap iteration order, with values appended
     * as given; for example {a=1} gives a=1. An empty map returns null, which setupPost treats as
     * no body.
     */
    private static String makeParams(HashMap<String, String> map) {
        String result = null;
        if (map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String key : map.keySet()) {
                builder.append(key).append("=").append(map.get(key)).append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
            result = builder.toString();
        }
        return result;
    }

    /**
     * Treats params as name/value pairs: url /p with a, 1, b, 2 gives /p?a=1&b=2, and & is used
     * instead of ? when url already holds a query. An odd count makes params[i + 1] run past the
     * array, and get reports that exception as a failure with code 0.
     */
    private static String makeParams(String url, String... params) {
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        for (int i = 0; i < params.length; i += 2) {
            builder.append(params[i]).append("=").append(params[i + 1]).append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static void get(String url, int timeout, OnHttpResult resultCallback, String... params) {

        HttpURLConnection connection = null;
        try {
            // A single param is ignored, since a pair needs at least two entries.
            if (params != null && params.length > 1) {
                url = makeParams(url, params);
            }
            SdkLog.log("Http#get url: " + url);
            URL serverURL = new URL(url);
            connection = (HttpURLConnection) serverURL.openConnection();

            // Only the connect phase is bounded, in milliseconds; 0 means no connect timeout.
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("GET");
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(connection);
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onFailure(responseCode, connection.getResponseMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onFailure(0, e.toString());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void post(String url, int timeout, OnHttpResult resultCallback, HashMap<String, String> queryParams) {

        HttpURLConnection connection = null;
        try {
            SdkLog.log("Http#post url: " + url);
            URL serverURL = new URL(url);
            connection = (HttpURLConnection) serverURL.openConnection();

            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");

            setupPost(queryParams, connection);

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(connection);
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onFailure(responseCode, connection.getResponseMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onFailure(0, e.toString());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void setupPost(HashMap<String, String> queryParams, HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/53.0.2785.143 Safari/537.36");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // The body is written after connect, and the getResponseCode call in post then completes
        // the request.
        connection.connect();
        if (queryParams != null) {
            String url = makeParams(queryParams);
            if (url != null) {
                connection.getOutputStream().write(url.getBytes());
            }
        }
    }
}
