// Stand-in for the sign-in platform (MAP), which is not available here.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {

    void onSuccess(Bundle result);

    void onError(Bundle errorBundle);
}
