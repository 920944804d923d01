/*
 * Shows a message with optional positive and negative buttons, and forwards a click on either
 * button, with that button's view id, to a click listener. Builder holds the texts and background
 * resources, is stored as a Parcelable in the arguments under "builder", and is restored in
 * onCreate. onViewCreated then configures the inflated layout from it. The listener comes either
 * directly from Builder.setListener or, if none was set, from the host activity in onAttach.
 * writeToParcel does not write the listener, so a new instance created without Builder.create can
 * only get one from the activity.
 */
package com.torvetec.module.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.torvetec.module.common.R;

public class CommonAlertDialog extends CommonDialog {


    private Builder builder;
    /**
     * Preset by Builder.create before attach, or filled from the activity in onAttach.
     */
    private DialogFragmentInterface.OnDialogClickListener clickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new RuntimeException("The dialog is not hosted by Activity");
        }

        // The activity is used only when no listener was supplied; with neither source, attaching
        // throws.
        if (clickListener == null) {
            if (activity instanceof DialogFragmentInterface.OnDialogClickListener) {
                clickListener = (DialogFragmentInterface.OnDialogClickListener) activity;
            } else {
                throw new RuntimeException("You should implement DialogFragmentInterface.OnDialogClickListener in "
                        + "Activity" + " or set OnDialogClickListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            // Stays null when the dialog has no arguments, in which case onViewCreated leaves the
            // layout as inflated.
            builder = (Builder) extras.get("builder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_alert_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (builder == null) {
            return;
        }

        TextView message = view.findViewById(R.id.dialog_message);
        Button positiveButton = view.findViewById(R.id.dialog_positive);
        Button negativeButton = view.findViewById(R.id.dialog_negative);
        Space space = view.findViewById(R.id.dialog_space);

        message.setText(builder.message);
        // A null text hides that button, and hiding either button also hides the space between
        // them, so a single remaining button stands alone.
        if (builder.negativeText == null) {
            negativeButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            negativeButton.setText(builder.negativeText);
        }
        if (builder.positiveText == null) {
            positiveButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            positiveButton.setText(builder.positiveText);
        }
        // A background of 0 keeps the layout's default; the one-argument button methods pass 0.
        if (builder.positiveBackground != 0) {
            positiveButton.setBackgroundResource(builder.positiveBackground);
        }
        // Both handlers pass view.getId(), so the listener tells the buttons apart by
        // R.id.dialog_positive and R.id.dialog_negative.
        positiveButton.setOnClickListener(this::onPositiveClick);
        if (builder.negativeBackground != 0) {
            negativeButton.setBackgroundResource(builder.negativeBackground);
        }
        negativeButton.setOnClickListener(this::onNegativeClick);
    }

    private void onPositiveClick(View view) {
        clickListener.onDialogClick(this, view, view.getId());
    }

    private void onNegativeClick(View view) {
        clickListener.onDialogClick(this, view, view.getId());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Insets the dialog content 72 raw pixels on the left and right.
                window.getDecorView().setPadding(72, 0, 72, 0);
            }
        }
    }


    /**
     * Parcelable so it can travel in the fragment arguments. Only the three texts, the two
     * backgrounds and the tag are written; the listener is not.
     */
    public static class Builder implements Parcelable {

        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence message;
        private int positiveBackground;
        private int negativeBackground;

        private String tag;
        private DialogFragmentInterface.OnDialogClickListener listener;

        public Builder() {
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder positiveButton(CharSequence text) {
            return positiveButton(text, 0);
        }

        public Builder negativeButton(CharSequence text) {
            return negativeButton(text, 0);
        }

        public Builder positiveButton(CharSequence text, int background) {
            this.positiveText = text;
            this.positiveBackground = background;
            return this;
        }

        public Builder setListener(DialogFragmentInterface.OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder negativeButton(CharSequence text, int background) {
            this.negativeText = text;
            this.negativeBackground = background;
            return this;
        }

        /**
         * Stores the tag, puts this builder in the arguments, and hands the listener straight to
         * the new instance, bypassing the activity lookup in onAttach.
         */
        public CommonAlertDialog create(String tag) {
            this.tag = tag;
            CommonAlertDialog dialog = new CommonAlertDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("builder", this);
            dialog.setArguments(bundle);
            if (this.listener != null) {
                dialog.clickListener = listener;
            }
            return dialog;
        }

        /**
         * The tag goes both into the parcelled builder and onto the dialog itself.
         */
        public CommonAlertDialog show(AppCompatActivity activity, String tag) {
            CommonAlertDialog dialog = create(tag);
            dialog.setDialogTag(tag);
            dialog.show(activity);
            return dialog;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (three texts, two ints, then the tag) must match the read order in
            // Builder(Parcel).
            TextUtils.writeToParcel(positiveText, dest, flags);
            TextUtils.writeToParcel(negativeText, dest, flags);
            TextUtils.writeToParcel(message, dest, flags);
            dest.writeInt(positiveBackground);
            dest.writeInt(negativeBackground);
            dest.writeString(tag);
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them; listener stays null on
         * an instance restored this way.
         */
        protected Builder(Parcel in) {
            positiveText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            negativeText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            positiveBackground = in.readInt();
            negativeBackground = in.readInt();
            tag = in.readString();
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }
}
