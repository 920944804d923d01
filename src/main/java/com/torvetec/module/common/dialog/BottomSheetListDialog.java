/*
 * Shows a bottom sheet with a list of text rows, and reports a tapped row's integer tag to the
 * hosting activity as the click id. Builder collects titles and tags into two parallel lists and
 * passes them in the fragment arguments. onCreate reads the lists back, and onCreateDialog feeds
 * them to an adapter whose getItemId returns the tag. The host activity must implement the dialog
 * click listener, which onAttach checks.
 */
package com.torvetec.module.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvetec.module.common.R;

import java.util.ArrayList;

/**
 * 底部弹出的列表对话框，点击时以条目的tag作为id回调
 */

public class BottomSheetListDialog extends CommonDialog {

    /**
     * Parallel to tags, so index i in each list describes the same row; both stay null when no
     * arguments or items were given.
     */
    private ArrayList<String> titles;
    private ArrayList<Integer> tags;

    private DialogFragmentInterface.OnDialogClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws on attach, so a host without a listener fails before the sheet is shown rather
        // than on the first tap.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new RuntimeException("The dialog is not hosted by Activity");
        }

        if (activity instanceof DialogFragmentInterface.OnDialogClickListener) {
            listener = (DialogFragmentInterface.OnDialogClickListener) activity;
        } else {
            throw new RuntimeException("You should implement DialogFragmentInterface.OnDialogClickListener in "
                    + "Activity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones Builder.build writes.
            titles = args.getStringArrayList("BottomSheetListDialog list");
            tags = args.getIntegerArrayList("BottomSheetListDialog list tag");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        dialog.setContentView(R.layout.dialog_list);

        ListView lv = dialog.findViewById(R.id.dialog_list);
        // Without titles, the sheet shows an empty list with no click handling.
        if (titles != null) {
            lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_dialog_list, titles) {
                @Override
                public long getItemId(int position) {
                    // The row id is the caller's tag, not the position. For example,
                    // addItem("Edit", 7) as the first item makes getItemId(0) return 7, which
                    // onItemClick narrows back to int for the listener.
                    return tags.get(position);
                }
            });
            lv.setOnItemClickListener(this::onItemClick);
        }

        return dialog;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onDialogClick(this, view, (int) id);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Stretches the sheet's window to fill the screen in both directions.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public static class Builder {

        private ArrayList<String> titles;
        private ArrayList<Integer> tags;

        public Builder() {
        }

        /**
         * Creates both lists on the first call and always appends to both, so their sizes stay
         * equal for the adapter's index lookup.
         */
        public Builder addItem(String title, int tag) {
            if (titles == null) {
                titles = new ArrayList<>();
            }
            if (tags == null) {
                tags = new ArrayList<>();
            }
            titles.add(title);
            tags.add(tag);
            return this;
        }

        public BottomSheetListDialog build() {
            Bundle bundle = new Bundle();
            // With no items added, the bundle stays empty and the dialog's titles remain null.
            if (titles != null) {
                bundle.putStringArrayList("BottomSheetListDialog list", titles);
                bundle.putIntegerArrayList("BottomSheetListDialog list tag", tags);
            }

            BottomSheetListDialog dialog = new BottomSheetListDialog();
            dialog.setArguments(bundle);

            return dialog;
        }

        public BottomSheetListDialog show(FragmentActivity activity, String tag) {
            BottomSheetListDialog dialog = build();
            // The tag is stored on the dialog before it is shown.
            dialog.setDialogTag(tag);
            dialog.show(activity);
            return dialog;
        }
    }
}
