/*
 * Holds one request's settings; RequestManager.postJson fills it and HttpClient.execute reads it.
 */
package com.calvevia.sdk.net;

/**
 * One framework request: where, how, and the body text (form or JSON, as dataType says).
 */
public class RequestBase<T> {

    private String urlString;
    /**
     * When not null, this is sent as the ClientInfo header.
     */
    private String clientInfo;
    /**
     * Body text, sent as UTF-8 bytes.
     */
    private String params;
    private String dataType;
    /**
     * Milliseconds. HttpClient uses it for both the connect and the read timeout, 10 seconds each
     * by default.
     */
    private int timeOut = 10000;
    /**
     * With GET, HttpClient sends no body even if params is set.
     */
    private String method = "GET";

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
