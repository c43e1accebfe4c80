/* Stand-in for the ColorSeekBar library (not served here), written from the app's calls: a
 * colour bar (top half, positions 0..100 sweeping the hues) over an alpha bar (bottom half,
 * positions 0..255, 0 opaque). Dragging along a bar moves its position and reports both positions
 * and the resulting colour. */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    public static final int MAX_COLOR_POSITION = 100;
    public static final int MAX_ALPHA_POSITION = 255;
    private int colorBarPosition;
    private int alphaBarPosition;
    private boolean draggingAlpha;
    private OnColorChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * The XML attributes go only to View, so nothing here can be set from the layout and the bars
     * stay at 0..100 and 0..255; the library reads its own styled attributes, such as its colour
     * seeds and maximum position.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(MAX_COLOR_POSITION, position));
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(MAX_ALPHA_POSITION, position));
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        int rgb = Color.HSVToColor(new float[]{360f * colorBarPosition / MAX_COLOR_POSITION % 360f, 1f, 1f});
        return (rgb & 0x00FFFFFF) | ((MAX_ALPHA_POSITION - alphaBarPosition) << 24);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingAlpha = event.getY() > getHeight() / 2f;
        }
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (draggingAlpha) {
            setAlphaBarPosition(Math.round(fraction * MAX_ALPHA_POSITION));
        } else {
            setColorBarPosition(Math.round(fraction * MAX_COLOR_POSITION));
        }
        if (listener != null) {
            listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float half = getHeight() / 2f;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{60f * i % 360f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half * 0.2f, getWidth(), half * 0.8f, paint);
        int color = getColor() | 0xFF000000;
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half * 1.2f, getWidth(), half * 1.8f, paint);
        paint.setShader(null);
        paint.setColor(Color.DKGRAY);
        float colorX = getWidth() * colorBarPosition / (float) MAX_COLOR_POSITION;
        float alphaX = getWidth() * alphaBarPosition / (float) MAX_ALPHA_POSITION;
        canvas.drawCircle(colorX, half / 2, half / 3, paint);
        canvas.drawCircle(alphaX, half * 1.5f, half / 3, paint);
    }
}
