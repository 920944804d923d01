package com.torvetec.module.framework.dummy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context standing where ad code asks for an activity before any page exists.
 */
public class DummyActivity extends ContextWrapper {

    private static DummyActivity instance;

    public DummyActivity(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    public static DummyActivity getInstance(Context context) {
        if (instance == null) {
            instance = new DummyActivity(context);
        }
        return instance;
    }
}
