package com.amazon.digital.asset.ownership.app.store;

/**
 * A store.
 *
 */
public interface Store {
}
