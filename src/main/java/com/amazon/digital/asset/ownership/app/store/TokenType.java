package com.amazon.digital.asset.ownership.app.store;

/**
 * An enumeration of the token types.
 *
 */
enum TokenType {
    /**
     * The constant names serve as preference keys, so renaming one orphans its stored token.
     */
    CloudServiceReturned, ConfirmedByClient
}
