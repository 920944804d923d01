// Stand-in for the private update SDK (com.base.update): the version answer.
package com.base.update.version;

import org.json.JSONObject;

/**
 * Stand-in for the private update SDK's version answer: the fields its JSON gives.
 */
public class VersionResponse {
    private final JSONObject json;

    public VersionResponse(JSONObject json) {
        this.json = json;
    }

    public int getVersionCode() {
        return json.optInt("version_code");
    }

    public String getVersionName() {
        return json.optString("version_name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public boolean isForceUpgrade() {
        return json.optBoolean("force_upgrade");
    }

    public String getReplaceUrl() {
        return json.optString("replace_url");
    }

    public int getPopupType() {
        return json.optInt("popup_type");
    }

    public int getMaxShowCount() {
        return json.optInt("max_show_count");
    }
}
