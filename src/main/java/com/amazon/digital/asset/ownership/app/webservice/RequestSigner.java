package com.amazon.digital.asset.ownership.app.webservice;

/**
 * Call setToken and setKey before signing; removeTokenAndKey clears both. digestHeaderForRequest
 * can return null, as AbstractRequestSigner does without a token.
 */
public interface RequestSigner {

    /**
     * Sets the current token to be used to sign web requests.
     *
     * @param token
     */
    public void setToken(String token);

    /**
     * Sets the current key to be used to sign web requests.
     *
     * @param key
     */
    public void setKey(String key);

    /**
     * Removes the cached token and private key.
     */
    public void removeTokenAndKey();

    /**
     * Returns the digest to be used in the request header.
     * @param httpVerb
     *            to be used for the request.
     * @param urlPath
     *            that was requested.
     * @param body
     *            of the data to be sent
     * @return the digest for the header of the request
     */
    public String digestHeaderForRequest(String httpVerb, String urlPath, String body);

}
