// A stand-in for the app's sign-up: stores the stub customer's session token as the sign-up would have.
package com.torremex.www.gw.stub;

import android.content.Context;

import com.torremex.www.gw.utils.UtilityHelper;

public class StubSignIn {

    /** Stores the session token; the stale access token goes, so Master fetches a new one. */
    public static void signIn(Context context) {
        UtilityHelper.putPref("SessionToken", ShopServer.CUSTOMER_SESSION_TOKEN, context);
        UtilityHelper.putPref("AccessToken", null, context);
    }
}
