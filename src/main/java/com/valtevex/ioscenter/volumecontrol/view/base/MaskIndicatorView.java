/*
 * Clips its child views to a rounded rectangle that spans the full height, is inset horizontally
 * by margin and has corners of radius. updatePath builds that shape from the current size,
 * dispatchDraw applies it, and setTranslationX slides a paired ImageBackgroundView and builds the
 * path on first use.
 */
package com.valtevex.ioscenter.volumecontrol.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AppHelper;

public class MaskIndicatorView extends LinearLayout {

    public Context context;
    public Path maskPath;
    public ImageBackgroundView viewBackground;
    public int height = 0;
    public int margin = 0;
    public int radius = 0;

    public MaskIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public MaskIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        maskPath = new Path();
        // Defaults in dp, converted to pixels
        margin = AppHelper.dpToPx(this.context, 10);
        radius = AppHelper.dpToPx(this.context, 20);
    }

    public void setLLBackground(LinearLayout linearLayout) {

    }

    public void updatePath() {

        height = this.getHeight();
        maskPath = new Path();
        // With a width of 300px and a margin of 30px, the rectangle runs from x=30 to x=270 over
        // the full height.
        RectF rectF = new RectF(margin, 0, this.getWidth() - margin, height);
        maskPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        invalidate();
    }

    // Clips children to the rounded mask path
    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.clipPath(maskPath);
        super.dispatchDraw(canvas);
    }

    /**
     * The new value reaches the mask only when updatePath next runs, because invalidate alone
     * redraws with the old path.
     */
    public void setMargin(int marginDp) {
        margin = AppHelper.dpToPx(this.context, marginDp);
        invalidate();
    }

    public void setRadius(int radiusDp) {
        radius = AppHelper.dpToPx(this.context, radiusDp);
        invalidate();
    }

    /**
     * Because this takes an int, it overloads rather than overrides View.setTranslationX(float),
     * and it moves the background view, not this layout.
     */
    public void setTranslationX(int translationX) {
        if (viewBackground != null) {
            viewBackground.setTranslationX(translationX);
        }
        // height stays zero until updatePath has run, so the path is built on the first call, and
        // later size changes need an explicit updatePath.
        if (height == 0) {
            updatePath();
        }
        invalidate();
    }

    public void setViewBackground(ImageBackgroundView viewBackground) {
        this.viewBackground = viewBackground;
    }
}
