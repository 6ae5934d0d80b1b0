/*
 * Receives the boolean outcome of an authentication step with a Bundle of extra data.
 */
package com.pelvara.lib.account.model;

import android.os.Bundle;

public interface AuthenticationCallback {

    void onResult(boolean result, Bundle bundle);
}
