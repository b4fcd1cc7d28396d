/*
 * Holds the sync metadata service URL that the config's lookup tables key on.
 */
package com.amazon.digital.asset.ownership.app.config;

public final class KindleWebServiceURLs {
	
  public static String SyncMetaDataUrl = "https://todo-ta-g7g.amazon.com/FionaTodoListProxy/syncMetaData";
}
