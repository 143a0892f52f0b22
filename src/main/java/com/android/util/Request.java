/*
 * Bundles an HTTP call's url, timeout and parameters as a Runnable that serves as its own
 * OnHttpResult callback. Subclasses supply onSuccess and may override the logging onFailure.
 */
package com.android.util;

import java.util.HashMap;

public abstract class Request implements Runnable, HttpClient.OnHttpResult {
    protected String[] params;
    protected HashMap<String, String> paramsMap;

    public String url;
    public int timeOut;

    public Request(String url) {
        this.url = url;
    }

    public Request(String url, String... params) {
        this.url = url;
        this.params = params;
    }

    public Request(String url, HashMap<String, String> paramsMap) {
        this.url = url;
        this.paramsMap = paramsMap;
    }

    public final Request setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public final Request setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void run() {
        // String params select GET with a query string, a map selects POST, and neither gives a
        // plain GET. timeOut stays 0, meaning no connect timeout, unless setTimeOut is called.
        if (params != null) {
            HttpClient.get(url, timeOut, this, params);
        } else if (paramsMap != null) {
            HttpClient.post(url, timeOut, this, paramsMap);
        } else {
            HttpClient.get(url, timeOut, this);
        }
    }

    @Override
    public void onFailure(int code, String exception) {
        SdkLog.log("Server#Url: " + url + " \n Error: " + code + "\n Exception: " + exception);
    }
}
