package com.torvetec.module.photoedit.main;

import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;

import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.presenter.BasePresenter;

/**
 * State of the main edit screen: the image being edited, the user's VIP state and whether paid
 * material went into the image.
 */
public class MainViewModel extends BasePresenter<MainActivity> {
    public final MutableLiveData<Uri> imageUri = new MutableLiveData<>();
    public final MutableLiveData<Boolean> vipState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> useVipMaterial = new MutableLiveData<>();

    public MainViewModel(MainActivity activity) {
        super(activity);
        vipState.setValue(Router.getService(IVipService.class).isVip());
    }
}
