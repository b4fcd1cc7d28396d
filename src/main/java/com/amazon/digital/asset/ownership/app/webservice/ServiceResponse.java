package com.amazon.digital.asset.ownership.app.webservice;

/**
 * Represents a response from one of the backend servers.
 *
 */
public class ServiceResponse {
    /**
     * The body as one string, with line breaks already removed by the client that read it.
     */
    private final String response;
    public ServiceResponse(String response) {
        this.response = response;
    }

    /**
     * Returns the server response.
     */
    public String getResponse() {
        return response;
    }
}
