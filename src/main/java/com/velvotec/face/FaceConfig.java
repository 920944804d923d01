/*
 * Holds parameters as decimal strings keyed by decimal strings, starting with keys 0 through 6 all
 * set to 0.
 */
package com.velvotec.face;

import java.util.HashMap;

/**
 * 底层参数
 *
 *
 */
public class FaceConfig {

    HashMap<String, String> values;

    private boolean enabled = true;

    public FaceConfig() {
        //init
        if (values == null) {
            synchronized (FaceConfig.class) {
                if (values == null) {
                    values = new HashMap<>();

                    //defaults
                    setEntry(0, 0L);
                    setEntry(1, 0L);
                    setEntry(2, 0L);
                    setEntry(3, 0L);
                    setEntry(4, 0L);
                    setEntry(5, 0L);
                    setEntry(6, 0L);
                }
            }
        }
    }

    public void setEntry(int key, long value) {
        // Both key and value are stored as text, so setEntry(3, 42L) stores "3" -> "42" and
        // replaces any earlier value for key 3.
        values.put(String.valueOf(key), String.valueOf(value));
    }
}
