// Stand-in for the closed keep-alive helper (com.commerce.helper). The app never enables it
// (TorveTecApplication.isEnableForceService is false); there is no service to start here.
package com.commerce.helper;

import android.content.Context;

public class ForceService {
    public static void start(Context context) {
    }
}
