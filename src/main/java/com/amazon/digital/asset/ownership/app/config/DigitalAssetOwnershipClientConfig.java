/*
 * Holds fixed, class-wide lookup tables that link content types to the client app that owns them,
 * to the sync service URL that serves them, and to whether push notifications for them are
 * forwarded. The static initializer fills every table once, and the class itself only reads them
 * afterwards through static getters. Those getters return the stored maps' values or views
 * directly, not copies. The forwarding set also drives getAllSyncServiceContentTypes, which treats
 * every content type outside it as sync-service content.
 */
package com.amazon.digital.asset.ownership.app.config;

import com.amazon.digital.asset.ownership.app.content.ClientApp;
import com.amazon.digital.asset.ownership.app.content.ContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DigitalAssetOwnershipClientConfig {

  /**
   * Seven days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, returned by
   * getForcedSyncIntervalInMillis; nothing in this class reassigns it.
   */
  private static long FORCED_SYNC_ON_NETWORK_INTERVAL_IN_MILLIS = 7 * 24 * 60 * 60 * 1000L;

  private static final EnumMap<ContentType, ClientApp> contentTypeToAppName;
  private static final EnumMap<ClientApp, Set<ContentType>> appNameToContentType;
  private static final EnumMap<ContentType, String> contentTypeToSyncServiceUrl;
  private static final Map<String, List<ContentType>> syncServiceUrlToContentTypes;
  private static final Set<ContentType> pushNotificationForwardingContentTypes;

  static {

    // init content type to app mapping
    contentTypeToAppName = new EnumMap<ContentType, ClientApp>(ContentType.class);
    // Ten content types map to three apps; getAppName returns null for any type not put here.
    contentTypeToAppName.put(ContentType.KindleEBook, ClientApp.Reader);
    contentTypeToAppName.put(ContentType.KindleEBookSample, ClientApp.Reader);
    contentTypeToAppName.put(ContentType.KindleMagazine, ClientApp.Reader);
    contentTypeToAppName.put(ContentType.KindleNewspaper, ClientApp.Reader);
    contentTypeToAppName.put(ContentType.Periodical, ClientApp.Reader);
    contentTypeToAppName.put(ContentType.KindlePDoc, ClientApp.Reader);

    contentTypeToAppName.put(ContentType.Audible, ClientApp.Audible);
    contentTypeToAppName.put(ContentType.AudibleBook, ClientApp.Audible);

    contentTypeToAppName.put(ContentType.MobileApp, ClientApp.Appstore);
    contentTypeToAppName.put(ContentType.MobileInApp, ClientApp.Appstore);

    // init app to content type mapping
    appNameToContentType = new EnumMap<ClientApp, Set<ContentType>>(ClientApp.class);
    // Only Reader gets an entry, so getContentTypes returns null for Audible and Appstore even
    // though types map to them above; this set must list the same six types mapped to Reader
    // above.
    appNameToContentType.put(ClientApp.Reader, new HashSet<ContentType>(Arrays.asList(ContentType.KindleEBook, ContentType.KindleEBookSample,
        ContentType.KindleMagazine, ContentType.KindleNewspaper, ContentType.Periodical, ContentType.KindlePDoc)));

    // init content type to sync service url mapping
    contentTypeToSyncServiceUrl = new EnumMap<ContentType, String>(ContentType.class);
    // The URL string is read when this class initializes, so the maps keep whatever
    // SyncMetaDataUrl held at that moment; the Audible and app types get no URL, and getSyncUrl
    // returns null for them.
    contentTypeToSyncServiceUrl.put(ContentType.KindleEBook, KindleWebServiceURLs.SyncMetaDataUrl);
    contentTypeToSyncServiceUrl.put(ContentType.KindleEBookSample, KindleWebServiceURLs.SyncMetaDataUrl);
    contentTypeToSyncServiceUrl.put(ContentType.KindleMagazine, KindleWebServiceURLs.SyncMetaDataUrl);
    contentTypeToSyncServiceUrl.put(ContentType.KindleNewspaper, KindleWebServiceURLs.SyncMetaDataUrl);
    contentTypeToSyncServiceUrl.put(ContentType.Periodical, KindleWebServiceURLs.SyncMetaDataUrl);
    contentTypeToSyncServiceUrl.put(ContentType.KindlePDoc, KindleWebServiceURLs.SyncMetaDataUrl);

    // init map from sync service url to content types
    syncServiceUrlToContentTypes = new HashMap<String, List<ContentType>>();
    // Inverse of the map above, kept in step by hand: it must list exactly the types mapped to
    // this URL. Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
    syncServiceUrlToContentTypes.put(KindleWebServiceURLs.SyncMetaDataUrl, Arrays.asList(ContentType.KindleEBook, ContentType.KindleEBookSample,
        ContentType.KindleMagazine, ContentType.KindleNewspaper, ContentType.Periodical, ContentType.KindlePDoc));

    // init Push notification forwarding content types
    pushNotificationForwardingContentTypes = new HashSet<ContentType>();
    // These four types are the ones getAllSyncServiceContentTypes leaves out.
    pushNotificationForwardingContentTypes.add(ContentType.Audible);
    pushNotificationForwardingContentTypes.add(ContentType.AudibleBook);
    pushNotificationForwardingContentTypes.add(ContentType.MobileApp);
    pushNotificationForwardingContentTypes.add(ContentType.MobileInApp);
  }

  public static ClientApp getAppName(ContentType contentType) {
    return contentTypeToAppName.get(contentType);
  }

  public static Set<ContentType> getContentTypes(ClientApp app) {
    return appNameToContentType.get(app);
  }

  public static String getSyncUrl(ContentType contentType) {
    return contentTypeToSyncServiceUrl.get(contentType);
  }

  public static Set<String> getAllSyncUrls() {
    // Returns the HashMap's key-set view rather than a copy, currently holding the single metadata
    // URL; removing from it removes that mapping.
    return syncServiceUrlToContentTypes.keySet();
  }

  public static List<ContentType> getSupportedContentTypesForUrl(String syncUrl) {
    // Looks up by string equality; an unknown URL yields null.
    return syncServiceUrlToContentTypes.get(syncUrl);
  }

  public static Set<ContentType> getPushNotificationForwardingContentTypes() {
    // Returns the stored set itself, so a caller that changes it also changes what
    // getAllSyncServiceContentTypes excludes.
    return pushNotificationForwardingContentTypes;
  }

  public static long getForcedSyncIntervalInMillis() {
    return FORCED_SYNC_ON_NETWORK_INTERVAL_IN_MILLIS;
  }

  /**
   * Builds a new list on each call by walking ContentType.values() in declaration order and
   * keeping every constant not in the forwarding set; for example, KindleEBook is kept and Audible
   * dropped. A constant outside those four is kept whether or not getSyncUrl has a URL for it.
   */
  public static List<ContentType> getAllSyncServiceContentTypes() {
    List<ContentType> entries = new ArrayList<ContentType>();
    for (ContentType contentType : ContentType.values()) {
      if (!getPushNotificationForwardingContentTypes().contains(contentType)) {
        entries.add(contentType);
      }
    }
    return entries;
  }

}
