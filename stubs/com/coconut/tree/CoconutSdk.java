// Stand-in for the closed lock-screen info-flow (news) SDK (com.coconut.tree). It has no news screens here:
// the open calls only log.
package com.coconut.tree;

import android.content.Context;
import android.util.Log;

public class CoconutSdk {
    private static CoconutSdk instance;

    public static synchronized CoconutSdk getInstance(Context context) {
        if (instance == null) {
            instance = new CoconutSdk();
        }
        return instance;
    }

    public void openFromAIO() {
        Log.i("CoconutSdk", "open info flow");
    }

    public void openAIONews(String newsId) {
        Log.i("CoconutSdk", "open info flow news " + newsId);
    }
}
