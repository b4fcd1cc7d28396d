package com.amazon.digital.asset.ownership.app.service;

/**
 * Bound by client apps: sync returns the stored responses of the app's content types that it has
 * not confirmed, done confirms them.
 */
interface IDigitalAssetOwnershipService {
    String sync(String appName);
    void done(String appName);
}
