/*
 * Router calls init with the application before it hands out the instance.
 */
package com.torvetec.module.common.router.vip;

import android.content.Context;

/**
 * VIP 状态服务，通过 Router.getService(IVipService.class) 获取
 */
public interface IVipService {
    void init(Context context);

    boolean isVip();
}
