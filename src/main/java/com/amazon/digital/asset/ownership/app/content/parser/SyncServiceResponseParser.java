/*
 * Parses the sync service's JSON text into a SyncResponse. The root must hold a deviceAccountId
 * string and a metadataResponse array; otherwise a JSONException ends the parse with null. Each
 * array element names a resourceType, which must match a ContentType constant exactly. For each
 * such element, the metadata JSON, token and hasMore flag are stored. Elements with an unknown
 * type, no metadata object, or no added, updated or removed items are skipped, so their type does
 * not appear among the retrieved types.
 */
package com.amazon.digital.asset.ownership.app.content.parser;

import android.util.Log;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.digital.asset.ownership.app.webservice.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link com.amazon.digital.asset.ownership.app.content.parser.ResponseParser} to parse the SyncService Response to a known format
 * {@link com.amazon.digital.asset.ownership.app.content.parser.SyncResponse}
 */
public class SyncServiceResponseParser implements ResponseParser
{
    private static final String TAG = Utils.getTag(SyncServiceResponseParser.class);

    public SyncResponse parse(ServiceResponse response)
    {
        // A null response, or one with null text, yields null, just as a parse failure does.
        if(response!=null && response.getResponse()!=null)
        {
            String responseString = response.getResponse();
            SyncResponse syncResponse = new SyncResponse();
            try
            {
                JSONObject rootObject =  new JSONObject(responseString);
                String deviceAccountID = rootObject.getString(ResponseElementNames.DEVICE_ACCOUNT_ID);
                syncResponse.setDeviceAccountId(deviceAccountID);
                JSONArray responseObject = rootObject.getJSONArray(ResponseElementNames.RESPONSE);
                if(responseObject == null)
                {

                    return null;
                }
                Log.d(TAG,"Going to parse for "+responseObject.length()+" elements");
                // Array elements are read in order. If two elements name the same type, the later
                // one overwrites the earlier one's response, token and hasMore.
                for (int i=0;i<responseObject.length(); i++)
                {
                    // If an element is not a JSON object, getJSONObject throws. The catch below
                    // then discards everything parsed so far and returns null.
                    JSONObject contentSpecificObject = responseObject.getJSONObject(i);
                    String resourceType = contentSpecificObject.optString(ResponseElementNames.RESOURCE_TYPE);
                    if(resourceType != null)
                    {
                        ContentType contentType;
                        try
                        {
                            // The lookup is case-sensitive. "kindleEBook" or "Kindle" would land
                            // in the catch and be skipped, not rejected as an error.
                            contentType = ContentType.valueOf(resourceType);
                        }
                        catch(IllegalArgumentException e)
                        {
                            Log.d(TAG,"Unknown contentType:"+resourceType+" recieved in response.");
                            continue;
                        }

                        JSONObject contentMetadata = contentSpecificObject.optJSONObject(ResponseElementNames.METADATA);
                        if(contentMetadata!=null)
                        {
                            JSONArray addUpdateList = contentMetadata.optJSONArray(ResponseElementNames.ADD_UPDATE_LIST);
                            JSONArray removeList = contentMetadata.optJSONArray(ResponseElementNames.REMOVE_LIST);
                            // A missing list counts as empty
                            if((addUpdateList==null || addUpdateList.length()==0) && (removeList==null || removeList.length()==0) )
                            {
                                continue;
                            }
                            Log.d(TAG,"ContentMetadata"+contentMetadata.toString());
                            // The whole metadata object is kept as JSON text, including both
                            // lists, rather than the lists alone.
                            syncResponse.setResponse(contentType, contentMetadata.toString());//Set response
                            Log.d(TAG,"Token:"+contentSpecificObject.optString(ResponseElementNames.TOKEN));
                            syncResponse.setToken(contentType, contentSpecificObject.optString(ResponseElementNames.TOKEN));//Set token
                            // optBoolean gives false when hasMore is absent, so a missing flag
                            // never triggers a follow-up sync.
                            syncResponse.setHasMore(contentType, contentSpecificObject.optBoolean(ResponseElementNames.HASMORE));//Set hasMore
                        }
                    }
                    else
                    {
                        Log.d(TAG, "No ResourceType found in response");
                    }
                }
            }
            catch (JSONException e){
                // The full response text is logged along with the exception.
                Log.e(TAG, "Unable to parse response:"+response.getResponse(), e);
                return null;
            }

            Log.d(TAG,"Response parsing completed. Retrieved ContentTypes: "+ syncResponse.getRetrievedContentTypes());
            return syncResponse;
        }
        return null;
    }
}
