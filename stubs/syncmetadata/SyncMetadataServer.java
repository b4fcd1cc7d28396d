// Stand-in for the remote sync-metadata service, which can't be reached from here: a small working
// replacement on the JDK's HTTP server, bound to loopback. Point the app at it by setting
// KindleWebServiceURLs.SyncMetaDataUrl to the URL that start() returns, before
// DigitalAssetOwnershipClientConfig loads.
package syncmetadata;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds, per account and resource type, every item that was added, changed or removed, each change
 * numbered in order. A GET on the path answers the changes after the tokens that it is sent; a token
 * is "type-number", the number of the last change that was sent for that type.
 */
public class SyncMetadataServer {

    private final String path;
    private final Map<String, Map<String, List<Change>>> accounts = new HashMap<String, Map<String, List<Change>>>();
    private int lastChange;
    private int port;
    private HttpServer server;

    /**
     * @param path the path it serves, e.g. the path of KindleWebServiceURLs.SyncMetaDataUrl.
     */
    public SyncMetadataServer(String path) {
        this.path = path;
    }

    /**
     * Starts serving on a port chosen at the first start, and on the same port after a stop.
     *
     * @return the URL it serves.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, exchange -> handle(exchange));
        server.start();
        port = server.getAddress().getPort();
        return "http://127.0.0.1:" + port + path;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Adds the item, or changes it when the account already has an item of that type and id.
     */
    public synchronized void putItem(String account, String resourceType, String id, String title) {
        try {
            addChange(account, resourceType, id, new JSONObject().put("id", id).put("title", title));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void removeItem(String account, String resourceType, String id) {
        addChange(account, resourceType, id, null);
    }

    private void addChange(String account, String resourceType, String id, JSONObject item) {
        if (!accounts.containsKey(account)) {
            accounts.put(account, new LinkedHashMap<String, List<Change>>());
        }
        Map<String, List<Change>> types = accounts.get(account);
        if (!types.containsKey(resourceType)) {
            types.put(resourceType, new ArrayList<Change>());
        }
        types.get(resourceType).add(new Change(++lastChange, id, item));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String account = exchange.getRequestHeaders().getFirst(AuthenticatedURLConnection.ACCOUNT_HEADER);
        int code;
        String body;
        if (account == null) {
            code = 401;
            body = "No account";
        } else {
            try {
                body = answer(account, parseQuery(exchange.getRequestURI().getRawQuery())).toString();
                code = 200;
            } catch (IllegalArgumentException | JSONException e) {
                code = 400;
                body = String.valueOf(e.getMessage());
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String account, Map<String, String> query) throws JSONException {
        Map<String, List<Change>> held = accounts.containsKey(account)
                ? accounts.get(account) : new HashMap<String, List<Change>>();
        List<String> types = query.containsKey("item_types")
                ? Arrays.asList(query.get("item_types").split(",")) : new ArrayList<String>(held.keySet());
        int cap = query.containsKey("item_count") ? Integer.parseInt(query.get("item_count")) : Integer.MAX_VALUE;
        Map<String, Integer> sentUpTo = new HashMap<String, Integer>();
        if (query.containsKey("last_sync_time")) {
            for (String token : query.get("last_sync_time").split(",")) {
                int dash = token.lastIndexOf('-');
                if (dash < 1) {
                    throw new IllegalArgumentException("Bad token " + token);
                }
                sentUpTo.put(token.substring(0, dash), Integer.parseInt(token.substring(dash + 1)));
            }
        }

        JSONArray metadataResponse = new JSONArray();
        for (String type : types) {
            List<Change> newer = new ArrayList<Change>();
            int since = sentUpTo.containsKey(type) ? sentUpTo.get(type) : 0;
            for (Change change : held.containsKey(type) ? held.get(type) : new ArrayList<Change>()) {
                if (change.number > since) {
                    newer.add(change);
                }
            }
            if (newer.isEmpty()) {
                continue;
            }
            List<Change> sent = newer.subList(0, Math.min(cap, newer.size()));
            // An item changed more than once is sent in its last state.
            Map<String, Change> latest = new LinkedHashMap<String, Change>();
            for (Change change : sent) {
                latest.remove(change.id);
                latest.put(change.id, change);
            }
            JSONArray addUpdateList = new JSONArray();
            JSONArray removalList = new JSONArray();
            for (Change change : latest.values()) {
                if (change.item == null) {
                    removalList.put(change.id);
                } else {
                    addUpdateList.put(change.item);
                }
            }
            metadataResponse.put(new JSONObject()
                    .put("resourceType", type)
                    .put("token", type + "-" + sent.get(sent.size() - 1).number)
                    .put("hasMore", sent.size() < newer.size())
                    .put("metadata", new JSONObject()
                            .put("addUpdateList", addUpdateList)
                            .put("removalList", removalList)));
        }
        return new JSONObject().put("deviceAccountId", account).put("metadataResponse", metadataResponse);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static final class Change {
        final int number;
        final String id;
        /** Null for a removal. */
        final JSONObject item;

        Change(int number, String id, JSONObject item) {
            this.number = number;
            this.id = id;
            this.item = item;
        }
    }
}
