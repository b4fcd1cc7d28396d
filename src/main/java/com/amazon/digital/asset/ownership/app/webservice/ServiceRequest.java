package com.amazon.digital.asset.ownership.app.webservice;

import com.amazon.digital.asset.ownership.app.sync.SyncQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a request that will be made to a particular server.
 *
 */
public class ServiceRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private String URL;
    private String postData;
    private String reason;
    /**
     * In milliseconds. It is 0 until set, and the client passes it unchanged to both connect and
     * read timeouts.
     */
    private int timeOut;
    private int retries;
    private boolean authenticationRequired;
    private List<SyncQueue.Entry> entries;
    /**
     * Never null, since setHeaders ignores null and keeps the current map.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public String getReason() {
        return reason;
    }

    /**
     * Sets the reason to be included in the request.
     */
    public void setReason(String reason) {
    	this.reason = reason;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Returns the URL that this request is associated with.
     */
    public String getURL() {
        return URL;
    }

    /**
     * Sets the URL that this request will be made to.
     */
    public void setURL(String url) {
        this.URL = url;
    }

    /**
     * Returns the timeout in milliseconds to be enforced when making connections to the given
     * server.
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Sets the timeout to be enforced when making connections to the given server.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
    /**
     * Returns whether authentication is required for this request or not.
     */
    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    /**
     * Sets whether authentication is required for this request or not.
     */
    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public Map<String, String> getHeaders() {
        // Returns a copy, so changes to the result do not affect the request; use addHeader
        // instead.
        return new HashMap<String, String>(headers);
    }

    public void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            // Copies the argument, so later changes to the caller's map are not seen.
            this.headers = new HashMap<String, String>(headers);
        }
    }

    public void addHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    /**
     * Will return null if the the request is not post request.
     */
    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getHttpVerb() {
        // Any non-null postData, even an empty string, makes the verb POST.
        return postData == null ? GET : POST;
    }

    public List<SyncQueue.Entry> getEntries() {
        return entries;
    }

    public void setEntries(List<SyncQueue.Entry> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Entries:").append(getEntries())
          .append("URL:").append(getURL())
          .append(", Timeout:").append(getTimeOut())
          .append(", Authenticated:").append(isAuthenticationRequired())
          .append(", Headers:").append(getHeaders())
          .append(", PostData:").append(getPostData())
          .append(", HttpVerb:").append(getHttpVerb());

        return sb.toString();
    }
}
