package com.amazon.digital.asset.ownership.app.content.parser;

import com.amazon.digital.asset.ownership.app.webservice.ServiceResponse;

/**
 * Parses {@link com.amazon.digital.asset.ownership.app.webservice.ServiceResponse} to a known format {@link com.amazon.digital.asset.ownership.app.content.parser.SyncResponse}
 */
public interface ResponseParser
{
    /**
     * Returns null when no SyncResponse can be built; ResponseDataHandlerImpl then skips the whole
     * response.
     */
    SyncResponse parse(ServiceResponse response);
}
