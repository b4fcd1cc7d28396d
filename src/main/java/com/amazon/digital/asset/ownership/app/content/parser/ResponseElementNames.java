package com.amazon.digital.asset.ownership.app.content.parser;

/**
 * This class defines the field names for the json response from webservice
 */
final class ResponseElementNames
{
    /**
     * JSON keys read by SyncServiceResponseParser; RESPONSE names an array holding one object per
     * resource type.
     */
    public static final String RESPONSE = "metadataResponse";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String TOKEN = "token";
    public static final String HASMORE = "hasMore";
    public static final String METADATA = "metadata";
    public static final String ADD_UPDATE_LIST = "addUpdateList";
    public static final String REMOVE_LIST = "removalList";
    public static final String DEVICE_ACCOUNT_ID = "deviceAccountId";
}
