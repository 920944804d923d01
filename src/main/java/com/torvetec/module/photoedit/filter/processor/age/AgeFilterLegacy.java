/*
 * Holds only a preference store counting how often the age-filter tip was shown, in the prefs file
 * age under show_tips.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.photoedit.filter.processor.FilterGroup;

@Deprecated
public class AgeFilterLegacy extends FilterGroup {

    /**
     * 记录年龄滤镜提示的显示次数，少于 2 次时需要显示
     */
    public static class AgeTipsPreferences extends BaseSpModel {

        public AgeTipsPreferences(Context context) {
            this(context, "age", Context.MODE_PRIVATE);
        }

        protected AgeTipsPreferences(Context context, String prefsName, int prefsMode) {
            super(context, prefsName, prefsMode);
        }

        public void recordTipShown() {
            putInt("show_tips", getInt("show_tips", 0) + 1);
        }

        public boolean shouldShowTips() {
            // The tip is due for counts 0 and 1, so after recordTipShown has run twice it stays
            // hidden.
            int showedTimes = getInt("show_tips", 0);
            return showedTimes < 2;
        }
    }

    protected AgeFilterLegacy() {
        super(0, null, null);
    }
}
