/*
 * Stores version-check state for VersionChecker in the private "versionModel" preferences file:
 * the update dialog show count, the force-upgrade flag, the replacement URL, the last check time
 * and whether a newer version exists.
 */
package com.hd.wallpaper.backgrounds.version;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

public class VersionPrefs extends BaseSpModel {

    public VersionPrefs(Context context) {
        super(context, "versionModel", Context.MODE_PRIVATE);
    }

    /**
     * Counts update dialogs shown by autoShowUpdate; 0 when unset.
     */
    public int getVersionDialogShowCount() {
        return getInt("version_dialog_show_count", 0);
    }

    public void setVersionDialogShowCount(int versionDialogShowCount) {
        putInt("version_dialog_show_count", versionDialogShowCount);
    }

    public void setForceUpgrade(boolean isForceUpgrade) {
        putBoolean("key_version_is_force_upgrade", isForceUpgrade);
    }

    public String getReplaceUrl() {
        // Null when nothing has been stored.
        return getString("key_version_forceupgrade_replace_url", null);
    }

    public void setReplaceUrl(String replaceUrl) {
        putString("key_version_forceupgrade_replace_url", replaceUrl);
    }

    public boolean isUpgrade() {
        // Defaults to false; setForceUpgrade writes it.
        return getBoolean("key_version_is_force_upgrade", false);
    }

    /**
     * 0 means never checked, which checkUpdateDaily treats as due.
     */
    public long getLastUpdateTime() {
        return getLong("version_info_last_update", 0L);
    }

    public void setLastUpdateTime(long lastUpdate) {
        putLong("version_info_last_update", lastUpdate);
    }

    /**
     * Written true by fetchVersion for a newer version and false when up to date; false when
     * unset.
     */
    public boolean hasNewVersion() {
        return getBoolean("key_has_new_version", false);
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        putBoolean("key_has_new_version", hasNewVersion);
    }
}
