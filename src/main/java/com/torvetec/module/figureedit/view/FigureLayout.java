/*
 * Three full-size FIT_CENTER ImageViews are stacked in child order: background, figure,
 * foreground, so the figure is drawn between the template layers. Touch input changes only the
 * middle layer: one finger changes its translation, and two fingers change its scale through the
 * ScaleGestureDetector. resetFigureViews clears both. getDrawBitmap draws the whole view into a
 * bitmap whose bounds come from where the background picture appears on screen.
 */
package com.torvetec.module.figureedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The editor's canvas: the template background, the cut-out person (dragged and pinched by the
 * user), and the template foreground on top. getDrawBitmap renders the three layers, cropped to the
 * background picture.
 */
public class FigureLayout extends FrameLayout {

    private final ImageView background;
    private final ImageView figure;
    private final ImageView foreground;
    private final ScaleGestureDetector scaleDetector;
    /**
     * These hold the last seen position of the first pointer, in view coordinates; each drag step
     * moves the figure by the difference from it.
     */
    private float lastX;
    private float lastY;

    public FigureLayout(Context context) {
        this(context, null);
    }

    public FigureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = newLayer(context);
        figure = newLayer(context);
        foreground = newLayer(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current one times the gesture factor, clamped to 0.2 to 5;
                // for example, 4 × 1.5 = 6 becomes 5. X and Y are kept equal.
                float scale = Math.max(0.2f, Math.min(5f, figure.getScaleX() * detector.getScaleFactor()));
                figure.setScaleX(scale);
                figure.setScaleY(scale);
                return true;
            }
        });
    }

    private ImageView newLayer(Context context) {
        ImageView layer = new ImageView(context);
        layer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    public ImageView getFigureBackground() {
        return background;
    }

    public ImageView getFigureForeground() {
        return foreground;
    }

    public void setFigureBackground(Drawable drawable) {
        background.setImageDrawable(drawable);
    }

    public void setFigureForeground(Drawable drawable) {
        foreground.setImageDrawable(drawable);
    }

    /** Puts the cut-out person between the two template layers. */
    public void addFigureView(Bitmap bitmap) {
        figure.setImageBitmap(bitmap);
        resetFigureViews();
    }

    /** Brings the person back to the centre at its fitted size. */
    public void resetFigureViews() {
        figure.setTranslationX(0);
        figure.setTranslationY(0);
        figure.setScaleX(1);
        figure.setScaleY(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // A new gesture and a lifted finger both re-base the reference point, so the next move
            // is measured from the current position.
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while two fingers are down or a pinch is running. The
                // reference point is still updated below, so no jump follows the pinch.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    figure.setTranslationX(figure.getTranslationX() + event.getX() - lastX);
                    figure.setTranslationY(figure.getTranslationY() + event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /** Draws the layers into a bitmap the size of the shown background (the whole view without one). */
    public Bitmap getDrawBitmap() {
        RectF area = new RectF(0, 0, getWidth(), getHeight());
        Drawable bg = background.getDrawable();
        if (bg != null && bg.getIntrinsicWidth() > 0 && bg.getIntrinsicHeight() > 0) {
            RectF shown = new RectF(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
            // The image matrix holds the FIT_CENTER scale and centring. For example, a 1000×500
            // picture in a 500×500 view maps to 0,125 to 500,375.
            background.getImageMatrix().mapRect(shown);
            shown.offset(background.getLeft() + background.getPaddingLeft(), background.getTop() + background.getPaddingTop());
            // intersect clips shown to the view in place; when the two do not overlap, the whole
            // view is kept as the area.
            if (shown.intersect(area)) {
                area = shown;
            }
        }
        // Bitmap.createBitmap rejects a zero size, so a view that has not been laid out still
        // yields a 1×1 bitmap.
        int width = Math.max(1, Math.round(area.width()));
        int height = Math.max(1, Math.round(area.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the area's top-left corner puts the cropped region at the bitmap's origin;
        // in the example above, the canvas moves up by 125.
        canvas.translate(-area.left, -area.top);
        draw(canvas);
        return bitmap;
    }
}
