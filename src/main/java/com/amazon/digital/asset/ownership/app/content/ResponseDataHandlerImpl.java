/*
 * Turns one sync service response into stored content and client notifications. The parser yields
 * per-content-type data, or null, in which case nothing is stored or broadcast. For each retrieved
 * type, the handler may queue a follow-up sync. It then persists the content and token and records
 * which client app should hear about it. A single broadcast at the end goes to the collected apps.
 */
package com.amazon.digital.asset.ownership.app.content;

import android.util.Log;

import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.content.parser.ResponseParser;
import com.amazon.digital.asset.ownership.app.content.parser.SyncResponse;
import com.amazon.digital.asset.ownership.app.notification.sender.BroadcastSender;
import com.amazon.digital.asset.ownership.app.store.SyncResponseStoreManager;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;
import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.webservice.ServiceRequest;
import com.amazon.digital.asset.ownership.app.webservice.ServiceResponse;

import java.util.EnumSet;
import java.util.Set;

public class ResponseDataHandlerImpl implements ResponseDataHandler
{
    private final TokenStateManager tokenStateManager;
    private final SyncResponseStoreManager syncResponseStoreManager;
    private final BroadcastSender broadcastSender;
    private final ResponseParser responseParser;
    /**
     * Receives one entry for each content type whose response reports more data, so another sync
     * can fetch the rest.
     */
    private final SyncQueue pendingQueue;

    public ResponseDataHandlerImpl(TokenStateManager tokenStateManager,
            SyncResponseStoreManager syncResponseStoreManager,
            BroadcastSender broadcastSender,
            ResponseParser responseParser,
            SyncQueue pendingQueue)
    {
        this.tokenStateManager = tokenStateManager;
        this.syncResponseStoreManager = syncResponseStoreManager;
        this.broadcastSender = broadcastSender;
        this.responseParser = responseParser;
        this.pendingQueue = pendingQueue;
    }

    public void handle(ServiceRequest request, ServiceResponse response)
    {
        SyncResponse syncResponse = responseParser.parse(response);
        if (syncResponse!= null)
         {
            // The set collapses duplicates. If two content types map to the same ClientApp, that
            // app is notified once, not twice.
            Set<ClientApp> receivingClients = EnumSet.noneOf(ClientApp.class);

            for (ContentType contentType : syncResponse.getRetrievedContentTypes())
            {

                String responseContent = syncResponse.getResponse(contentType);
                String token = syncResponse.getToken(contentType);

                // More data is pending; queue a follow-up sync unless this is the initial FTUE sync
                if (syncResponse.hasMore(contentType) && !StringUtils.equals(request.getReason(), SyncAction.FTUE_SYNC_INITIAL))
                    pendingQueue.enqueue(new SyncQueue.Entry(contentType));
                // Both values are required, because the store call and the token update each take
                // them as a pair. A type with either one null is logged and left out of the
                // broadcast.
                if (responseContent != null && token != null)
                {
                    // Content is stored before the cloud token is set. The token is therefore
                    // recorded only after its content has been persisted.
                    syncResponseStoreManager.store(contentType, token, responseContent);
                    tokenStateManager.setCloudServiceToken(contentType, token);
                    receivingClients.add(DigitalAssetOwnershipClientConfig.getAppName(contentType));
                }
                else
                {
                    Log.d(getClass().getName(),"Null Response/Token. Token value:"+token);
                }
            }
            // Sent once per response, after the loop. The call is made even when the set is empty,
            // for example when every type lacked content or a token.
            broadcastSender.send(receivingClients);
        }
    }
}
