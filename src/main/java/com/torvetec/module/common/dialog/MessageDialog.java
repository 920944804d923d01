package com.torvetec.module.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvetec.module.common.R;

/**
 * A message with one OK button that closes it.
 */
public class MessageDialog extends CommonDialog {

    public void setMessage(String message) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_alert_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.dialog_message)).setText(getArguments().getString("message"));
        }
        view.findViewById(R.id.dialog_positive).setOnClickListener(this::onPositiveClick);
        view.findViewById(R.id.dialog_negative).setOnClickListener(v -> dismissDialog());
        bindNegative(view.findViewById(R.id.dialog_negative), view.findViewById(R.id.dialog_space));
    }

    protected void bindNegative(View negative, View space) {
        negative.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
    }

    protected void onPositiveClick(View view) {
        dismissDialog();
    }
}
