// Stand-in for the closed portrait SDK's result (com.cs.bd.effect.portrait): the cut-out person, or none.
package com.cs.bd.effect.portrait.core.result;

import android.graphics.Bitmap;

public class PortraitResult {

    /** The person on a transparent background; null when no person was found. */
    public Bitmap bitmap;

    public PortraitResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSuccess() {
        return bitmap != null;
    }
}
