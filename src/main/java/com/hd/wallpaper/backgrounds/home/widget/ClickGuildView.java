/*
 * Draws a dark mask over the whole view with a rounded-rectangle hole cleared over a target area,
 * optional tip text below the hole and a looping finger image, and reports taps through
 * MaskClickListener. Nothing is drawn until setMaskView gives a non-negative position and a
 * positive size. The first draw then clears a large circle around the hole's center and shrinks it
 * by a fixed step each frame until it reaches zero. The tip text and the finger only appear once
 * this reveal is done. A tap counts as inside only if both the press and the release fall in the
 * hole.
 */
package com.hd.wallpaper.backgrounds.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.magicwallpaper.camera.R;

/**
 * 描   述：引导动画 ClickGuide
 */
public class ClickGuildView extends FrameLayout {

    private static final boolean FORCE_FRESH_RATE_60 = true;

    private static final int ANIM_NOT_INIT = -1;
    /**
     * Subtracts 0.5 before truncating, so results round down: 56 dp at density 3 gives 168 − 0.5 =
     * 167.5, which becomes 167.
     */
    private static int dp2px(Context context, int dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density - 0.5f);
    }

    private static int sp2px(Context context, int sp){
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity - 0.5f);
    }

    private Paint mPaint;
    /**
     * A position of -1 and a zero size mean no mask has been set, and onDraw draws nothing until
     * setMaskView replaces them.
     */
    private int mX = -1;
    private int mY = -1;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mRadius = 0;
    private boolean mAnimEnable = true;
    /**
     * ANIM_NOT_INIT means the reveal hasn't been computed. After that the value counts down, and 0
     * means the reveal is done.
     */
    private int mAnimRadius = ANIM_NOT_INIT;
    /**
     * Pixels the reveal radius shrinks by on each drawn frame.
     */
    private int mAnimStep = 0;
    private long mAnimDuration = 300;
    private int      mColorMaskBg = Color.parseColor("#cd000000");
    private int      mColorMaskTips = Color.parseColor("#ffffff");
    private int mTipsTextSize = 0;
    private String mTips;
    private Rect     mBackGroundRect;
    private RectF mMaskAreaRectF;
    private ImageView mChickImage;
    /**
     * The finger's endless animation; it runs only while the view is attached.
     */
    private ValueAnimator mFingerAnimator;
    private MaskClickListener mListener;

    /**
     * Pixel offset applied to both the tip text and the finger image.
     */
    private Point mAnimalOffsetPoint;

    private PorterDuffXfermode mMode;
    /**
     * Point of the last DOWN, compared against the hole on UP.
     */
    private Point mClickPoint;

    public ClickGuildView(Context context) {
        super(context);
        init(context);
    }

    public ClickGuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickGuildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default, so drawing must be enabled for the mask to appear.
        setWillNotDraw(false);

       mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       mBackGroundRect = new Rect();
       mMaskAreaRectF = new RectF();
       mAnimalOffsetPoint = new Point();
       mMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
       mClickPoint = new Point();
       mTipsTextSize = sp2px(context, 14);
    }


    /**
     * With no listener, default handling applies. With one, every event is consumed, and UP
     * reports true only when both the DOWN point and the UP point lie inside the hole.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (mListener == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClickPoint.x = (int) event.getX();
                mClickPoint.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mMaskAreaRectF.contains(mClickPoint.x,mClickPoint.y)) {

                    mClickPoint.x = (int) event.getX();
                    mClickPoint.y = (int) event.getY();
                    mListener.onClick(mMaskAreaRectF.contains(mClickPoint.x,mClickPoint.y));

                } else {
                    mListener.onClick(false);
                }


                break;
           default:
               break;
        }


        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mX < 0 || mY < 0 || mWidth <= 0 || mHeight <= 0) {
            return;
        }

        final boolean isShowAnim = shouldShowAnim();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mColorMaskBg);
        mBackGroundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mPaint.setXfermode(null);
        canvas.drawRect(mBackGroundRect, mPaint);


        // CLEAR erases the shapes drawn next from the mask, making the hole.
        mPaint.setXfermode(mMode);

        // During the reveal the circle is cleared as well as the rectangle, so the clear area can
        // reach well beyond the hole.
        if (isShowAnim) {
            canvas.drawCircle(mMaskAreaRectF.centerX(), mMaskAreaRectF.centerY(), mAnimRadius, mPaint);
        }
        canvas.drawRoundRect(mMaskAreaRectF, mRadius, mRadius, mPaint);
        mPaint.setXfermode(null);


        if (!isShowAnim &&!TextUtils.isEmpty(mTips)) {
            mPaint.setColor(mColorMaskTips);
            mPaint.setTextSize(mTipsTextSize);
            final float textWidth = mPaint.measureText(mTips);
            float x = mMaskAreaRectF.centerX() - (int)(textWidth/2f) + mAnimalOffsetPoint.x;
                // Baseline example: hole bottom 800, text size 42, 56 dp at density 3 = 167, so y
                // = 800 − 42 + 167 = 925 before the offset.
                float y = mMaskAreaRectF.bottom - mTipsTextSize + dp2px(getContext(), 56) + mAnimalOffsetPoint.y;
                canvas.drawText(mTips, x, y, mPaint);
        }

        // The finger is added on the first draw after the reveal; later calls return early.
        if(!isShowAnim) {
            addClickView();
        }


        // Each frame shrinks the radius and asks for another draw. Once it reaches 0, the next
        // shouldShowAnim returns false and the loop ends.
        if (isShowAnim) {
            mAnimRadius = Math.max(0,mAnimRadius - mAnimStep);
            if (FORCE_FRESH_RATE_60) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }


    public void setOnClickMaskListener(MaskClickListener listener) {
        this.mListener = listener;
    }

    public void setMaskTips(String tips) {
        this.mTips = tips;
        postInvalidate();
    }

    public void setMaskTipsTextSizeSP(int textSize) {
        setMaskTipsTextSizePX(sp2px(getContext(), textSize));
    }

    public void setMaskTipsTextSizePX(int textSize) {
        this.mTipsTextSize = textSize;
        postInvalidate();
    }

    public void setMaskView(int x, int y, int width, int height, int radius) {
        setMaskView(x, y, width, height, null, null, radius);
    }

    /**
     * @param x                x 绘制起点
     * @param y                y 绘制起点
     * @param width            圆角矩形宽
     * @param height           圆角矩形高
     * @param paddingDirection : +表示向外扩充 -表示向内扩充
     * @param radius           圆角半径
     */
    public void setMaskView(int x, int y, int width, int height, Rect paddingDirection,Point animalPoint, int radius) {


        // Padding is given in dp, and positive values grow the hole outward on each side. Example:
        // x = 100 and left padding 10 dp at density 3 give 29 px, so mX = 71 and the width grows
        // by left + right.
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        if (paddingDirection != null) {
            left = dp2px(getContext(), paddingDirection.left);
            top = dp2px(getContext(), paddingDirection.top);
            right = dp2px(getContext(), paddingDirection.right);
            bottom = dp2px(getContext(), paddingDirection.bottom);
        }

        this.mX = x - left;
        this.mY = y - top;
        this.mWidth = width + left + right;
        this.mHeight = height + top + bottom;
        // A negative corner radius is clamped to 0.
        this.mRadius = Math.max(radius, 0);

        int aX = 0;
        int aY = 0;

        // The offset is also given in dp and converted to pixels.
        if (animalPoint != null) {
            aX = dp2px(getContext(), animalPoint.x);
            aY = dp2px(getContext(), animalPoint.y);
        }

        mMaskAreaRectF.set(mX,mY,mX + mWidth,mY+ mHeight);
        mAnimalOffsetPoint.set(aX,aY);
        postInvalidate();
    }

    public void setBackgroundMask(int color) {
        this.mColorMaskBg = color;
        mPaint.setColor(mColorMaskBg);
        postInvalidate();
    }

    public void setMaskColor(int color) {
        this.mColorMaskTips = color;
        postInvalidate();
    }


    /**
     * When disabled, the reveal is skipped and the text and finger appear on the first draw.
     */
    public void setCircularRevealAnimEnable(boolean enable) {
        this.mAnimEnable = enable;
    }


    /**
     * Read only when the reveal is computed on the first valid draw, so it must be set before
     * then.
     */
    public void setCircularRevealAnimDuration(long millis) {
        this.mAnimDuration = millis;

    }

    /**
     * The first call computes the reveal data and returns true. Later calls return true while the
     * radius is above 0.
     */
    private boolean shouldShowAnim() {
        if (mAnimEnable) {
            if (mAnimRadius == ANIM_NOT_INIT) {
                createAnimDate();
                return true;
            }
            return mAnimRadius > 0;
        }
        return false;
    }

    private void createAnimDate() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The start radius is the larger distance from the mask center to the right or bottom
        // edge. Example: a 1080x1920 view centered at (540,960) gives 960; 300/16 = 18 frames;
        // step 960/18 = 53. A reveal shorter than one frame takes one frame, and the step is at
        // least 1 px so the radius always reaches 0.
        mAnimRadius = (int) Math.max(width - mMaskAreaRectF.centerX(), height - mMaskAreaRectF.centerY());
        final int frame = Math.max(1, (int) (mAnimDuration / (FORCE_FRESH_RATE_60 ? 16 : 1000 / 60f)));
        mAnimStep = Math.max(1, (int) (mAnimRadius / frame + 0.5f));
    }

    private void addClickView() {
        // Returns if any child exists, including children added elsewhere, so the finger is added
        // at most once.
        if (mChickImage != null || getChildCount() != 0) {
            return;
        }
        final Context context = getContext();
        mChickImage = new ImageView(context);
        mChickImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mChickImage.setImageResource(R.mipmap.ic_finger);

        final int widthAndHeight = dp2px(context, 92);
        LayoutParams layoutParams = new LayoutParams(widthAndHeight, widthAndHeight);

        layoutParams.gravity = Gravity.START | Gravity.TOP;
            // The finger's top sits three quarters of its height above the hole's bottom. It is
            // centered horizontally on the hole, then shifted by the offset plus 6 dp.
            layoutParams.topMargin = (int) (mMaskAreaRectF.bottom - widthAndHeight * 3/4)+ mAnimalOffsetPoint.y ;
            layoutParams.leftMargin = (int) ((mMaskAreaRectF.left + mMaskAreaRectF.right - widthAndHeight )/2f) + mAnimalOffsetPoint.x + dp2px(context,6);
        addView(mChickImage, layoutParams);
        final ValueAnimator animator = ValueAnimator.ofFloat(0,1);
        animator.addUpdateListener(valueAnimator -> {
            final float value = (float) valueAnimator.getAnimatedValue();

            float s = 1.f;
            float x = 0.f;
            float y = 0.f;

            // In each 1000 ms loop the finger rests until 0.32. From 0.32 to 0.52 it shrinks to
            // 90% and moves up to 40 px left and 20 px up, returns by 0.72, then rests again.
            if (value > 0.32 && value <= 0.52) {
                float s2 = value - .32f;
                s = 1- s2 / .2f * 0.1f;
                x = -s2 / .2f * 40;
                y = -s2 / .2f * 20;

            } else if (value > 0.52 && value <= 0.72) {
                float s2 = .2f - (value - .52f) ;
                s = 1- s2 / .2f * 0.1f;
                x = -s2 / .2f * 40;
                y = -s2 / .2f * 20;
            }




            mChickImage.setScaleX(s);
            mChickImage.setScaleY(s);
            mChickImage.setTranslationX(x);
            mChickImage.setTranslationY(y);
        });
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        mFingerAnimator = animator;

    }

    /**
     * Restarts the finger loop when the view is attached again after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFingerAnimator != null) {
            mFingerAnimator.start();
        }
    }

    /**
     * Cancels the endless loop so it doesn't run while the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mFingerAnimator != null) {
            mFingerAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface MaskClickListener {
        /**
         * Inside is true only when both the press and the release fall within the hole.
         */
        void onClick(boolean inside);
    }
}
