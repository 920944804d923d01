/*
 * A tappable FrameLayout that either invites adding an image or shows a chosen one with a remove
 * icon. onFinishInflate must run first: it finds the children, sends clicks from the remove icon
 * and the add button to onClick, and marks the state as SHOW. setShowRes decodes a new path and
 * switches to SHOW, and setFeedbackChooceType swaps which child is visible. Every tap passes the
 * listener the current type and path, not which child was tapped.
 */
package com.hd.wallpaper.backgrounds.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.magicwallpaper.camera.R;

/**
 * 反馈页选择图片的按钮
 */
public class FeedbackChooceView extends FrameLayout implements View.OnClickListener {
    public enum FeedbackChooceType {
        ADD,
        SHOW
    }

    private FeedbackChooceType mFeedbackChooceType;
    private View mAddView;//添加图片视图
    private View mShowView;//显示图片视图
    private View mAddBmpView;
    private ImageView mShowResImageView;
    private ImageView mRemoveImageView;

    private String mPath;   //原来的地址
    /**
     * Passed to the decoder as both width and height, so set it before setShowRes; until then it
     * is 0.
     */
    private int mBmpWidth;//重新生成图片的宽度

    private boolean mIsEnable = true;

    private OnFeedbackClickListener mListener;

    public FeedbackChooceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the field is set here, so a later setFeedbackChooceType(SHOW) returns early and the
        // layout's own visibility stays as inflated until ADD is chosen.
        mFeedbackChooceType = FeedbackChooceType.SHOW;

        mShowView = findViewById(R.id.feedback_chooce_show_view);
        mShowResImageView = findViewById(R.id.feedback_chooce_image);
        mRemoveImageView = findViewById(R.id.feedback_chooce_remove);
        mRemoveImageView.setOnClickListener(this);

        mAddView = findViewById(R.id.feedback_chooce_add);
        mAddBmpView = findViewById(R.id.feedback_chooce_add_btn);
        mAddBmpView.setOnClickListener(this);
    }

    public void setBmpWidth(int bmpWidth) {
        mBmpWidth = bmpWidth;
    }

    public void setShowRes(String path) {
        if (mPath == null && path == null) {
            return;
        }
        // True only when the two paths differ: "a.jpg" then "a.jpg" decodes nothing the second
        // time, while "a.jpg" then "b.jpg" decodes b.jpg.
        if (mPath != null && !mPath.equals(path) || path != null && !path.equals(mPath)) {
            mPath = path;
            Bitmap bitmap = FeedbackBitmapUtils.decodeBitmap(mPath, mBmpWidth, mBmpWidth);
            mShowResImageView.setImageBitmap(bitmap);
            setFeedbackChooceType(FeedbackChooceType.SHOW);
        }
    }

    public void setOnFeedbackClickListener(OnFeedbackClickListener listener) {
        mListener = listener;
    }

    public String getPath(){
        return mPath;
    }

    public void setFeedbackChooceType(FeedbackChooceType type) {
        if (mFeedbackChooceType == type) {
            return;
        }
        mFeedbackChooceType = type;
        if (mFeedbackChooceType == FeedbackChooceType.ADD) {
            mShowView.setVisibility(GONE);
            mAddView.setVisibility(VISIBLE);
        } else if (mFeedbackChooceType == FeedbackChooceType.SHOW) {
            mAddView.setVisibility(GONE);
            mShowView.setVisibility(VISIBLE);
        }
    }

    public FeedbackChooceType getFeedbackChooceType(){
        return mFeedbackChooceType;
    }

    @Override
    public void onClick(View v) {
        if(mIsEnable && mListener != null) {
            mListener.onClick(mFeedbackChooceType, mPath);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the flag that onClick checks is changed here.
        mIsEnable = enabled;
    }

    public interface OnFeedbackClickListener {
        void onClick(FeedbackChooceType type, String path);
    }
}
