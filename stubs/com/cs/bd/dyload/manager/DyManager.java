// Stand-in for the closed plugin-loading SDK (com.cs.bd.dyload). No plugins are loaded here; it keeps the
// client parameters it is given.
package com.cs.bd.dyload.manager;

import android.content.Context;

import com.cs.bd.dyload.update.AbsClientParams;

public class DyManager {
    private static DyManager instance;

    private AbsClientParams clientParams;

    public static synchronized DyManager getInstance(Context context) {
        if (instance == null) {
            instance = new DyManager();
        }
        return instance;
    }

    public void setClientParams(AbsClientParams clientParams) {
        this.clientParams = clientParams;
    }
}
