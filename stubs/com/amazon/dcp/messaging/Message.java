// Stand-in for the push messaging client, which is not available here: a message is read from the
// intent's extras "payload" and "accountId".
package com.amazon.dcp.messaging;

import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class Message {

    private final byte[] payload;
    private final String accountId;

    private Message(byte[] payload, String accountId) {
        this.payload = payload;
        this.accountId = accountId;
    }

    /**
     * Returns null when the intent carries no payload.
     */
    public static Message constructMessageFromIntent(Intent intent) {
        String payload = intent.getStringExtra("payload");
        if (payload == null) {
            return null;
        }
        return new Message(payload.getBytes(StandardCharsets.UTF_8), intent.getStringExtra("accountId"));
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getAccountId() {
        return accountId;
    }
}
