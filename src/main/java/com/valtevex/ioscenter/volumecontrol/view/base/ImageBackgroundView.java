/*
 * Displays a bitmap at its top-left corner, beneath whatever the base View draws, and setBitmap
 * stores a new bitmap and requests a redraw.
 */
package com.valtevex.ioscenter.volumecontrol.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ImageBackgroundView extends View {
    public Bitmap bitmap;

    public ImageBackgroundView(Context context) {
        super(context);
    }

    public ImageBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is drawn at pixel size with a null paint, so a bitmap larger than the
            // view is not scaled to fit.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    public void setBitmap(Bitmap bitmap) {
        // Null is ignored, so this method can replace the bitmap but never clear it.
        if (bitmap != null){
            this.bitmap = bitmap;
            invalidate();
        }

    }
}
