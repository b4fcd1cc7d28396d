package com.amazon.digital.asset.ownership.app.webservice;

import com.amazon.digital.asset.ownership.app.util.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds the token to be used when signing requests to the ADP service along with the abstract
 * generateSignature method. This class gets the current system time and formats it
 * for the request header. The subclass finishes the signing of the request by creating the signature.
 */
public abstract class AbstractRequestSigner implements RequestSigner {

    /**
     * Null until setToken is called; while it is null or empty, digestHeaderForRequest returns
     * null without trying to sign.
     */
    private String adpToken;

    public AbstractRequestSigner() {
    }

    /**
     * Generates the signature header value for a request, or null if there is no token or no
     * signature could be created.
     */
    public String digestHeaderForRequest(String httpVerb, String urlPath, String body) {
        // Stays null unless a token is set and the subclass returns a non-empty signature, so
        // callers must handle a null header.
        String digestHeader = null;

        if (!Utils.isNullOrEmpty(adpToken)) {
            // Build the current GMT time stamp as year-month-day'T'hour:minute:second'Z'.
            Calendar today = Calendar.getInstance();
            today.setTimeZone(TimeZone.getTimeZone("GMT"));
            String timeStamp = today.get(Calendar.YEAR) + "-"
                    + Utils.padWithZeros(today.get(Calendar.MONTH) + 1, 2) + "-"
                    + Utils.padWithZeros(today.get(Calendar.DAY_OF_MONTH), 2) + "T"
                    + Utils.padWithZeros(today.get(Calendar.HOUR_OF_DAY), 2) + ":"
                    + Utils.padWithZeros(today.get(Calendar.MINUTE), 2) + ":"
                    + Utils.padWithZeros(today.get(Calendar.SECOND), 2) + "Z";

            // Sign the verb, path, time stamp, body and token.
            String cannonicalData = httpVerb + "\n" + urlPath + "\n" + timeStamp + "\n" + body
                    + "\n" + adpToken;

            String sig = generateSignature(cannonicalData);
            if (!Utils.isNullOrEmpty(sig)) {
                // The time stamp sent after the colon is the same one placed inside the signed
                // data.
                digestHeader = sig + ":" + timeStamp;
            }

        }
        return digestHeader;
    }

    /**
     * Does not use the private key.
     */
    public void setKey(String key) {
        // Implementation not needed.
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.digital.asset.ownership.app.webservice.RequestSigner#setToken(java.lang.String)
     */
    public void setToken(String token) {
        adpToken = token;
    }

    /**
     * Removes the cached token.
     */
    public void removeTokenAndKey() {
        adpToken = null;
    }

    /**
     * Returns the encoded signature of data; null or empty means failure, and
     * digestHeaderForRequest then returns null.
     */
    protected abstract String generateSignature(String data);
}
