/*
 * Pairs a public success flag with a public Bundle of extra values.
 */
package com.pelvara.lib.account.event;

import android.os.Bundle;

public class AccountResult {

    public boolean success;
    public Bundle extras;
}
