/*
 * After inflation, the layout builds the error and loading views in code and appends them after
 * the XML children. switchState then shows one group at a time, and any child that is neither of
 * the two built views counts as content. The built views get fixed ids, so pages can find the
 * retry image and the tip texts.
 */
package com.torvetec.module.framework.base.view.widget.multistate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvetec.module.common.R;

/**
 * Shows either its content (the children from the layout), an error view with a retry image, or a
 * loading view. It starts in the loading state.
 */
public class MultiStateLayout extends FrameLayout {

    public static final int STATE_CONTENT = 1;
    public static final int STATE_ERROR = 3;
    public static final int STATE_LOADING = 4;

    private View errorView;
    private View loadingView;

    public MultiStateLayout(Context context) {
        super(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only when the layout is inflated from XML. If the layout is created
        // in code, the two state views are never built, and switchState treats every child as
        // content.
        super.onFinishInflate();
        Context context = getContext();

        ImageView refresh = new ImageView(context);
        refresh.setId(R.id.emoji_error_layout_iv_refresh);
        refresh.setImageResource(R.drawable.multistate_refresh);
        errorView = newStateView(context, R.id.emoji_error_layout, refresh,
                R.id.emoji_error_layout_tv_tips, R.string.multistate_error_tips);

        ProgressBar progress = new ProgressBar(context);
        progress.setId(R.id.common_loading_layout_rv_loading);
        loadingView = newStateView(context, R.id.common_loading_layout, progress,
                R.id.common_loading_layout_tv_tips, R.string.multistate_loading_tips);

        // Because they are added last, these two views are drawn above the content.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        switchState(STATE_LOADING);
    }

    private static View newStateView(Context context, int id, View icon, int tipsId, int tipsRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(id);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This is 40 dp converted to pixels, for example 120 px at density 3; the cast drops any
        // fraction.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView tips = new TextView(context);
        tips.setId(tipsId);
        tips.setText(tipsRes);
        layout.addView(tips);
        return layout;
    }

    /**
     * STATE_CONTENT, STATE_ERROR or STATE_LOADING.
     */
    public void switchState(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == errorView) {
                visible = state == STATE_ERROR;
            } else if (child == loadingView) {
                visible = state == STATE_LOADING;
            } else {
                visible = state == STATE_CONTENT;
            }
            // GONE rather than INVISIBLE takes hidden children out of layout. A value other than
            // the three constants, such as 2, hides every child.
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
