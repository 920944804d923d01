package com.torvetec.module.photoedit.preload;

import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.photoedit.filter.FilterModel;

/**
 * Loads the filter catalog (module 115001) ahead of the filter page, which then reads it from the
 * filter_sp cache.
 */
public class PhotoEditPreloader {
    private static final PhotoEditPreloader INSTANCE = new PhotoEditPreloader();

    public static PhotoEditPreloader getInstance() {
        return INSTANCE;
    }

    public void preload() {
        new FilterModel(CommonApplication.getApplication()).fetchFilters()
                .subscribe(module -> {
                }, error -> {
                });
    }
}
