// Stand-in for the sign-in platform (MAP), which is not available here.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    ADPAuthenticator
}
