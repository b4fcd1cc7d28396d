/*
 * Holds the parsed sync data for each content type, plus the device account id. Every setter
 * creates the type's entry on first use and then updates just one field. A type therefore counts
 * as retrieved as soon as any setter touches it. Getters return null, or false for hasMore, for
 * types never set.
 */
package com.amazon.digital.asset.ownership.app.content.parser;

import com.amazon.digital.asset.ownership.app.content.ContentType;

import java.util.EnumMap;
import java.util.Set;

/**
 * Used to store the response content for various {@link ContentType} after parsing in {@link com.amazon.digital.asset.ownership.app.content.parser.ResponseParser}.
 */
public class SyncResponse
{
    private String deviceAccountId;
    /**
     * EnumMap iterates in ContentType declaration order, so getRetrievedContentTypes lists types
     * in that order, not in response order.
     */
    private final EnumMap<ContentType, SyncData> responses = new EnumMap<ContentType, SyncData>(ContentType.class);

    /**
     * Calling this again for the same type overwrites the earlier response in the existing
     * SyncData rather than adding a second entry.
     */
    public void setResponse(ContentType contentType, String response)
    {
        if (this.responses.get(contentType) == null)
        {
            SyncData syncData = new SyncData();
            this.responses.put(contentType, syncData);
        }
        SyncData syncData = this.responses.get(contentType);
        syncData.setResponseData(response);
    }

    /**
     * A type with no entry reports false, so callers need not check getRetrievedContentTypes
     * first.
     */
    public boolean hasMore(ContentType contentType)
    {
        SyncData syncData= this.responses.get(contentType);
        return syncData == null? false : syncData.hasMore();
    }

    public void setHasMore(ContentType contentType, boolean hasMore)
    {
        if (this.responses.get(contentType) == null)
        {
            SyncData syncData = new SyncData();
            this.responses.put(contentType, syncData);
        }
        SyncData syncData = this.responses.get(contentType);
        syncData.setHasMore(hasMore);
    }

    public void setToken(ContentType contentType, String token)
    {
        if (this.responses.get(contentType) == null)
        {
            SyncData syncData = new SyncData();
            this.responses.put(contentType, syncData);
        }
        SyncData syncData = this.responses.get(contentType);
        syncData.setToken(token);
    }

    public String getResponse(ContentType contentType)
    {
        SyncData syncData= this.responses.get(contentType);
        return syncData == null? null : syncData.getResponseData();
    }

    public String getToken(ContentType contentType)
    {
        SyncData syncData= this.responses.get(contentType);
        return syncData == null ? null : syncData.getToken();
    }
    /**
     * Returns the map's live key view, not a copy. Example: after only setToken(KindleEBook, "t"),
     * the set contains KindleEBook while getResponse(KindleEBook) returns null.
     */
    public Set<ContentType> getRetrievedContentTypes()
    {
        return this.responses.keySet();
    }

    public String getDeviceAccountId()
    {
        return deviceAccountId;
    }

    public void setDeviceAccountId(String deviceAccountId)
    {
        this.deviceAccountId = deviceAccountId;
    }

    /**
     * Bundles the three per-type values. A new instance starts with hasMore false and both strings
     * null until set.
     */
    private static class SyncData
    {
        private boolean hasMore;
        private String responseData;
        private String token;

        public boolean hasMore(){
            return hasMore;
        }

        public void setHasMore(boolean hasMore)
        {
            this.hasMore = hasMore;
        }

        public void setResponseData(String responseData)
        {
            this.responseData = responseData;
        }

        public String getResponseData()
        {
            return this.responseData;
        }

        public String getToken()
        {
            return this.token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }
    }
}
