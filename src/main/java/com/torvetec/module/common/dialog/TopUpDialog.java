/*
 * Shows a prompt in one of several layouts and fills in an optional title and message. An
 * analytics event carrying the chosen type is reported when the dialog is created, and another
 * when the positive button is tapped. The layout is picked in the constructor, so it is ready when
 * onCreateView inflates it. Button clicks go to a listener set through setListener or Builder;
 * without one, only the negative button acts, by dismissing the dialog.
 */
package com.torvetec.module.common.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvetec.module.common.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;

import java.util.Random;

/**
 * 随机选择样式的弹窗
 */
public class TopUpDialog extends CommonDialog {
    /**
     * Pool used when no positive type is requested. With the single entry 4, the random pick
     * always yields type 4 and layout dialog_random_3.
     */
    private static final int[] randomTypes = new int[]{
            4
    };

    /**
     * Type 0 is used only when randomTypes is empty, and onStart pads the window only for type 0.
     */
    private int type;
    private int requestedType;

    private CharSequence title;
    private CharSequence message;
    private int layoutRes;

    private DialogFragmentInterface.OnDialogClickListener listener;

    public TopUpDialog() {
        this.type = 0;
        this.requestedType = -1;
        // Runs before any arguments are read, while requestedType is -1.
        chooseLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            // Builder always writes this key, with -1 when no type was set.
            requestedType = extras.getInt("type");
            title = extras.getCharSequence("title");
            message = extras.getCharSequence("message");
        }

        AnalyticsReporter.reportEventWithValue("buffad_topup_f000", getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView titleView = view.findViewById(R.id.dialog_title);
        final TextView messageView = view.findViewById(R.id.dialog_message);
        final View positiveView = view.findViewById(R.id.dialog_positive);
        final View negativeView = view.findViewById(R.id.dialog_negative);

        // A null or empty title or message keeps the text already in the layout, and a layout
        // without these views is skipped. Each layout must still contain both button ids, because
        // those views are used without a null check.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        final View.OnClickListener clickListener = this::onButtonClick;
        positiveView.setOnClickListener(clickListener);
        negativeView.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        int id = v.getId();

        // Only the positive button reports the confirm event, and it is sent before any listener
        // runs.
        if (id == R.id.dialog_positive) {
            AnalyticsReporter.reportEventWithValue("buffad_topup_sure_a000", getType());
        }

        // With a listener, both clicks are delegated and dismissing is left to it; without one, a
        // positive tap does nothing beyond the event.
        if (listener != null) {
            listener.onDialogClick(this, v, id);
        } else {
            if (id == R.id.dialog_negative) {
                dismissDialog();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Darkens whatever is behind the dialog to 80 percent dim.
                params.dimAmount = 0.8f;
                window.setAttributes(params);


                // 72-pixel side insets for type 0; every other type uses no inset.
                if (type == 0) {
                    window.getDecorView().setPadding(72, 0, 72, 0);
                } else {
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
            }

            // The dialog cannot be dismissed by a touch outside it.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public static class Builder {

        private int type;
        private CharSequence title;
        private CharSequence message;

        private DialogFragmentInterface.OnDialogClickListener listener;

        public Builder() {
            // -1 means no specific type; Builder has no setter for type, so build writes -1.
            this.type = -1;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setListener(DialogFragmentInterface.OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public TopUpDialog build() {
            TopUpDialog dialog = new TopUpDialog();
            Bundle bundle = new Bundle();

            bundle.putInt("type", type);
            bundle.putCharSequence("title", title);
            bundle.putCharSequence("message", message);

            dialog.setArguments(bundle);

            // The listener is set on the instance, not stored in the arguments.
            if (listener != null) {
                dialog.setListener(listener);
            }
            return dialog;
        }

        public TopUpDialog show(FragmentActivity activity) {
            TopUpDialog dialog = build();
            dialog.show(activity);
            return dialog;
        }
    }

    public void setListener(DialogFragmentInterface.OnDialogClickListener listener) {
        this.listener = listener;
    }

    private void chooseLayout() {
        int length = randomTypes.length;
        if (length == 0) {
            type = 0;
            layoutRes = R.layout.dialog_random_0;
            return;
        }
        // A requested type above 0 wins; 0 or -1 falls back to a random entry of randomTypes.
        if (requestedType > 0) {
            type = requestedType;
        } else {
            type = randomTypes[new Random().nextInt(length)];
        }

        // Types map to layouts offset by one: type 1 uses dialog_random_0 and type 4 uses
        // dialog_random_3. A type outside 1–4 leaves layoutRes at its current value, which is 0 on
        // a new instance.
        switch (type) {
            case 1:
                layoutRes = R.layout.dialog_random_0;
                break;
            case 2:
                layoutRes = R.layout.dialog_random_1;
                break;
            case 3:
                layoutRes = R.layout.dialog_random_2;
                break;
            case 4:
                layoutRes = R.layout.dialog_random_3;
                break;
        }
    }

    private int getType() {
        return type;
    }
}
