package com.torvetec.module.photoedit.init;

import android.content.Context;

import com.torvetec.module.common.storage.StoragePaths;

/**
 * Prepares what the photo-edit screens need before their first use: the obb folder that holds the
 * filter downloads and the upload copies.
 */
public class PhotoEditInitializer {

    public static void init(Context context) {
        StoragePaths.initObbDir(context);
    }
}
