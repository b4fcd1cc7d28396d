// Stand-in for the sign-in platform (MAP), which is not available here. Thrown by MAPFuture.get
// when the call failed, with the message of the error bundle that the callback's onError got.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends Exception {

    public MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle.getString(TokenManagement.ERROR_MESSAGE));
    }
}
