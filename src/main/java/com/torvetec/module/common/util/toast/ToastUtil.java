package com.torvetec.module.common.util.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Toasts. Durations are in ms: up to 2000 shows a short toast, longer a long one.
 */
public class ToastUtil {

    public static Toast show(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast show(String text, int duration) {
        Toast toast = Toast.makeText(BaseApplication.getApplication(), text, toLength(duration));
        toast.show();
        return toast;
    }

    /**
     * Shows a custom view at the given gravity.
     */
    public static Toast show(View view, int gravity, int duration) {
        Toast toast = new Toast(BaseApplication.getApplication());
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(toLength(duration));
        toast.show();
        return toast;
    }

    private static int toLength(int duration) {
        return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
