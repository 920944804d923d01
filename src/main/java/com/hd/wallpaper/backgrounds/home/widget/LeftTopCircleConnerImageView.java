/*
 * Shapes the image with a mask bitmap from resources, keeping only the image pixels that overlap
 * the mask's opaque parts. Each draw opens an offscreen layer the size of the view, lets the image
 * view draw into it, composites the mask with DST_IN, then restores the layer onto the canvas.
 */
package com.hd.wallpaper.backgrounds.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.magicwallpaper.camera.R;

/**
 * 处理ImageView上左上角圆角的自定义View
 */
@SuppressWarnings({"unused", "NullableProblems"})
public class LeftTopCircleConnerImageView extends AppCompatImageView {

    private Paint mPaint;//绘制画笔
    private Bitmap mShade; //遮罩Bitmap
    private Xfermode mXfermode; //图形合成模式

    private int width;//控件宽高
    private int height;


    public LeftTopCircleConnerImageView(Context context) {
        this(context, null);
    }

    public LeftTopCircleConnerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftTopCircleConnerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShade = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_shade);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    // Caches the size for onDraw; it stays 0 until the first layout.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();//给控件宽高赋值
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer limits DST_IN to this view's own pixels, so the mask doesn't also
        // erase what was drawn beneath the view.
        canvas.saveLayer(new RectF(0, 0,
                width, height), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        //图形合成时的处理方式，DST_IN只保留与遮罩重合的部分
        mPaint.setXfermode(mXfermode);
        //绘制Bitmap
        canvas.drawBitmap(mShade, new Rect(0, 0, width, height), new Rect(0, 0, width, height), mPaint);
        // Resets the mode so the shared paint does not carry DST_IN into later draws.
        mPaint.setXfermode(null);
        canvas.restore();
    }
}
