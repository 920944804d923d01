// Stand-in for the closed com.cs.bd utils ResourcesFinder: looks resources up by name.
package com.cs.bd.utils;

import android.content.Context;

public class ResourcesFinder {

    private final Context context;

    public ResourcesFinder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The string resource of that name in the app's package; null when there is none.
     */
    public String getString(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
