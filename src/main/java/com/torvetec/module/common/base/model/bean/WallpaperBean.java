/*
 * Passed between screens through a Parcel: writeToParcel writes moduleId and then contentInfo, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.torvetec.module.common.base.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

/**
 * A wallpaper handed to the detail screen as a Parcelable: its module and its content info.
 */
public class WallpaperBean implements IGsonBean, Parcelable {
    private int moduleId;
    private ContentInfoBean contentInfo;

    protected WallpaperBean(Parcel in) {
        moduleId = in.readInt();
        // The cast holds because writeToParcel stores a ContentInfoBean at this position.
        contentInfo = (ContentInfoBean) in.readSerializable();
    }

    /**
     * Android's Parcel rebuilds the bean through this CREATOR; newArray gives typed arrays.
     */
    public static final Creator<WallpaperBean> CREATOR = new Creator<WallpaperBean>() {
        @Override
        public WallpaperBean createFromParcel(Parcel in) {
            return new WallpaperBean(in);
        }

        @Override
        public WallpaperBean[] newArray(int size) {
            return new WallpaperBean[size];
        }
    };

    public int getModuleId() {
        return moduleId;
    }

    /**
     * Static reader for the otherwise private contentInfo; a null bean throws
     * NullPointerException.
     */
    public static ContentInfoBean getConetnInfo(WallpaperBean wallpaperBean) {
        return wallpaperBean.contentInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(moduleId);
        dest.writeSerializable(contentInfo);
    }
}
