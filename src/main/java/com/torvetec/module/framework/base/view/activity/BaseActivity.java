package com.torvetec.module.framework.base.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.torvetec.module.framework.base.presenter.IBasePresenter;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base page. onCreate runs the hooks in this order: initData, providePresenter, the layout,
 * initViews, initListeners, the presenter's onCreate, then loadData.
 */
public abstract class BaseActivity<P extends IBasePresenter> extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE_PERMISSIONS = 0x3E7;

    protected Context context;
    protected Activity activity;
    protected P presenter;
    /**
     * The same object as presenter, for pages that name it so.
     */
    protected P viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        initData(savedInstanceState);
        presenter = providePresenter();
        viewModel = presenter;
        int layoutId = getLayoutId();
        // 0 means the page sets its content itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initViews();
        initListeners();
        if (presenter != null) {
            presenter.onCreate();
        }
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void initData(Bundle savedInstanceState) {
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void initListeners() {
    }

    public void loadData() {
    }

    /**
     * May return null for a page without a presenter.
     */
    public abstract P providePresenter();

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for the permissions not yet granted. onPermissionsResult is called in every case: at
     * once when all are already granted, otherwise when the user has answered.
     *
     * @return true when the system prompt was shown
     */
    public boolean checkPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            int[] results = new int[permissions.length];
            onPermissionsResult(true, permissions, results);
            return false;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
            return;
        }
        boolean allGranted = true;
        List<String> askAgain = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    askAgain.add(permissions[i]);
                }
            }
        }
        onPermissionsResult(allGranted, permissions, grantResults);
        if (!askAgain.isEmpty()) {
            onAdditionalPermissionsRequired(requestCode, askAgain);
        }
    }

    /**
     * The answer to checkPermissions.
     */
    protected void onPermissionsResult(boolean allGranted, String[] permissions, int[] grantResults) {
    }

    /**
     * Denied permissions that the system would still ask for again.
     */
    public void onAdditionalPermissionsRequired(int requestCode, List additionRequestPermissions) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
