/*
 * Decides whether the user counts as VIP from commerce environment flags and the A/B manager, and
 * caches the answer in two boolean fields. init computes it once if the A/B success count has no
 * value yet, then recomputes it on each later change of that LiveData through a forever observer.
 */
package com.torvetec.module.common.router.vip;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.cs.bd.commerce.util.LogUtils;

public class VipService implements IVipService {
    private boolean cleanMode = false;
    private boolean vipEnabled = false;

    @Override
    public void init(Context context) {
        //尚无值时先计算一次，之后每次变化都重新计算
        LiveData<Integer> successCount = AbManager.getInstance().getSuccessCount();
        // When the LiveData already holds a value, observeForever delivers it straight away, so
        // the explicit refresh is needed only while the value is null.
        if (successCount.getValue() == null) {
            refreshVipState();
        }
        successCount.observeForever(this::onVipStatusChanged);
    }

    private void onVipStatusChanged(Integer ignore) {
        refreshVipState();
    }

    public boolean isCleanMode() {
        return cleanMode;
    }

    @Override
    public boolean isVip() {
        return isCleanMode() || vipEnabled;
    }

    /**
     * The first matching branch wins: the cache flag gives clean mode plus VIP, the dummy flag
     * with inner ads off gives VIP only, and anything else clears both.
     */
    public void refreshVipState() {
        if (CommerceEnv.instance.getCacheEnabled()) {
            LogUtils.i("VipService", "vip enable : isCleanMode");
            cleanMode = true;
            vipEnabled = true;
        } else if (CommerceEnv.instance.getDummyEnabled() && !AbManager.getInstance().isInnerAdEnable()) {
            LogUtils.i("VipService", "vip enable : isEnableAdAbCtrl and !isInnerAdEnable");
            cleanMode = false;
            vipEnabled = true;
        } else {
            LogUtils.i("VipService", "vip disable");
            cleanMode = false;
            vipEnabled = false;
        }
    }
}
