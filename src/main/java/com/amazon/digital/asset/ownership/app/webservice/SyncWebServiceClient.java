package com.amazon.digital.asset.ownership.app.webservice;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Interface to define contract of the web service client.
 */
public interface SyncWebServiceClient {
    /**
     * May return null, as SMDWebServiceClient does for any status other than 200.
     */
    ServiceResponse fetch(ServiceRequest serviceRequest) throws MalformedURLException, IOException;
}
