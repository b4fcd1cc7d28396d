package com.amazon.digital.asset.ownership.app.content;

import com.amazon.digital.asset.ownership.app.webservice.ServiceRequest;
import com.amazon.digital.asset.ownership.app.webservice.ServiceResponse;

/**
 * Handles Service Response
 */
public interface ResponseDataHandler
{
    /**
     * Handles Service Response
     */
    void handle(ServiceRequest request, ServiceResponse response);
}
