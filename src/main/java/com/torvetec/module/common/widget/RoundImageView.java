/*
 * An image view that clips its drawable to rounded corners on chosen sides. The constructor reads
 * the corner type and radius from XML attributes, and onMeasure and onLayout copy the view size
 * into two rectangles. onLayout then builds an opaque mask bitmap shaped by ShapeUtils, or
 * rebuilds it when the size changes. onDraw draws the image into an offscreen layer and composites
 * the mask with DST_IN, so only image pixels under the mask's opaque area survive.
 */
package com.torvetec.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.torvetec.module.common.R;
import com.torvetec.module.common.utils.ShapeUtils;
import com.torvetec.module.framework.util.log.HttpLogger;

public class RoundImageView extends AppCompatImageView {

    // 0，不设置  1左上角  2左下角  3 右上角  4 右下角  5 左边  6 右边   7上边  8 下边  9 所有的
    public static final int NONE = 0;
    public static final int LEFT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_TOP = 3;
    public static final int RIGHT_BOTTOM = 4;
    public static final int LEFT = 5;
    public static final int RIGHT = 6;
    public static final int TOP = 7;
    public static final int BOTTOM = 8;
    public static final int ALL = 9;

    /**
     * Holds one of the constants above; values outside 0 to 9 fall to the default branch in
     * createShape and give no rounding.
     */
    private int mType = NONE;
    /**
     * Corner radius in pixels, truncated from the dimension attribute.
     */
    private int mRadius;
    private Paint mPaint;
    /**
     * Size cached by initRect; createShape sizes the mask from these, so they must be set before
     * the mask is built.
     */
    private int width, height;

    /**
     * Both rectangles cover the whole view from the origin: mRectF bounds the offscreen layer in
     * onDraw, and mRect is both source and destination for the mask.
     */
    private RectF mRectF;
    private Rect mRect;

    /**
     * 阴影图片
     */
    private Bitmap mShade;

    private Xfermode mXfermode;

    /**
     * Only canAdjustHeight reads this flag.
     */
    private boolean mIsGif;


    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //启用硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 获取自定义属性值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, defStyleAttr);
        // Only attributes actually set are visited. An unset type stays NONE and an unset radius
        // stays 0, which ends as cornerMask 0.
        int num = array.getIndexCount();
        for (int i = 0; i < num; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.RoundImageView_type) {
                mType = array.getInteger(i, NONE);
                HttpLogger.log("JYJ","type=" + mType);
            } else if (attr == R.styleable.RoundImageView_radius) {
                mRadius = (int) array.getDimension(i, 0);
                HttpLogger.log("JYJ","radius=" + mRadius);
            }
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the destination, which is the drawn image, only where the source mask has
        // alpha, scaled by that alpha.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        mRectF = new RectF();
        mRect = new Rect();

    }

    public void setGif(boolean isGif) {
        this.mIsGif = isGif;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //测量高度和初始格式之类
        initRect();

        // The mask is rebuilt only when it is missing or the view size has changed, and the old
        // bitmap is recycled before it is replaced. A view without a size yet gets no mask.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mShade == null) {
            //如果为空，则新建阴影
            mShade = createShape();
        } else if (mShade.getWidth() != width || mShade.getHeight() != height) {
            //如果尺寸不同现在
            mShade.recycle();
            mShade = createShape();
        }
    }

    private boolean canAdjustHeight() {
        return !mIsGif;
    }

    /**
     * 生成统一的形状
     */
    private Bitmap createShape() {
        // ARGB_4444 keeps an alpha channel, which the DST_IN blend reads; erasing to opaque black
        // means every pixel would pass the blend before ShapeUtils shapes the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(Color.parseColor("#ff000000"));
        // 圆角位标记：1左上 2右上 4左下 8右下
        int cornerMask;
        // Example: type LEFT gives bits 1 and 4, so mask 5 for the two left corners; ALL gives
        // 1+2+4+8 = 15.
        switch (mType) {
            case LEFT_TOP:
                cornerMask = 1;
                break;
            case LEFT_BOTTOM:
                cornerMask = 4;
                break;
            case RIGHT_TOP:
                cornerMask = 2;
                break;
            case RIGHT_BOTTOM:
                cornerMask = 8;
                break;
            case LEFT:
                cornerMask = 5;
                break;
            case RIGHT:
                cornerMask = 10;
                break;
            case TOP:
                cornerMask = 3;
                break;
            case BOTTOM:
                cornerMask = 12;
                break;
            case ALL:
                cornerMask = 15;
                break;
            case NONE:
            default:
                cornerMask = 0;
                break;
        }
        HttpLogger.log("jyj","bitmapType=" + cornerMask);

        bitmap = ShapeUtils.createShapedBitmap(bitmap, mRadius, cornerMask);
        return bitmap;
    }

    /**
     * Runs from both onMeasure and onLayout; getWidth and getHeight are set only by layout, so the
     * values taken in onMeasure can still be zero or stale.
     */
    private void initRect() {
        width = getWidth();
        height = getHeight();

        mRect.left = 0;
        mRect.top = 0;
        mRect.right = width;
        mRect.bottom = height;

        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = mRect.right;
        mRectF.bottom = mRect.bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //初始化尺寸
        initRect();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //生成图层，进行叠加
        canvas.saveLayer(mRectF, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        //绘制图像
        super.onDraw(canvas);

        // The mask is blended only against the saved layer, so the rounding removes image pixels
        // without cutting into whatever the parent drew beneath the view.
        mPaint.setXfermode(mXfermode);
        //叠加在图像上面
        if (mShade != null) {
            // Before the first layout with a positive size mShade is null, and the image is drawn
            // without clipping.
            canvas.drawBitmap(mShade, mRect, mRect, mPaint);
        }

        // The paint is reused on every draw, so the blend mode is cleared after the mask is drawn.
        mPaint.setXfermode(null);
        // restore composites the masked layer back onto the parent canvas.
        canvas.restore();
    }
}
