/*
 * Holds the customer's account id and authentication method factory in atomic references. A value
 * written by one thread is therefore seen by later reads on other threads. The constructor
 * supplies the starting values, and the setters replace them at any time.
 */
package com.amazon.digital.asset.ownership.app.customer;

import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the customer's account id and authentication method factory.
 */
public class CustomerInfoProvider
{
    private final AtomicReference<String> accountId = new AtomicReference<String>();
    private final AtomicReference<AuthenticationMethodFactory> authenticationMethodFactory = new AtomicReference<AuthenticationMethodFactory>();

    public CustomerInfoProvider(String accountId,
            AuthenticationMethodFactory authenticationMethodFactory)
    {
        // Each reference is freshly created and still null, so compareAndSet stores the argument
        // in every case.
        this.accountId.compareAndSet(null, accountId);
        this.authenticationMethodFactory.compareAndSet(null, authenticationMethodFactory);
    }

    public String getAccountId()
    {
        return accountId.get();
    }

    public AuthenticationMethodFactory getAuthenticationMethodFactory()
    {
        return authenticationMethodFactory.get();
    }

    /**
     * Replaces the id unconditionally, unlike the constructor's compareAndSet. A null argument
     * clears it.
     */
    public void setAccountId(String accountId)
    {
        this.accountId.set(accountId);
    }

    public void setAuthenticationMethodFactory(
            AuthenticationMethodFactory authenticationMethodFactory)
    {
        this.authenticationMethodFactory.set(authenticationMethodFactory);
    }
}
