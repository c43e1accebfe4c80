/*
 * Draws a rounded volume bar and turns touches into values. The constructor loads colours and
 * gradient indexes from PrefsStore. Each setter changes value, range, corners or colours and calls
 * invalidate. onDraw clips to the rounded shape, paints the whole back, then paints the front over
 * the share value/maxValue. onTouchEvent maps each touch through valueAt and reports start, change
 * and stop to the listener. The last of setValue or setValueHorizontal chooses bottom-up or
 * left-to-right filling for both drawing and touches.
 */
package com.valtevex.ioscenter.volumecontrol.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.OrientationHandler;
import unnamed.PrefsStore;
import unnamed.SeekbarCallback;

/**
 * The overlay's volume slider: a rounded bar whose front part fills from the bottom (setValue) or
 * from the left (setValueHorizontal). A drag reports the value under the finger to the listener.
 * It starts with the colours and gradients stored by the colour page.
 */
public class SweetSeekbarView extends View {
    public SeekbarCallback listener;
    public OrientationHandler orientationHandler;
    public int maxValue = 100;
    public int value;
    public boolean horizontal;
    /**
     * Eight floats, an x and a y radius per corner, in the order Path.addRoundRect reads them;
     * they stay zero until setRadius, so corners start square.
     */
    public float[] radii = new float[8];
    public int frontColor;
    public int backColor;
    public int[] frontGradient;
    public int[] backGradient;
    public PrefsStore settings;
    /**
     * Paint, path and rect are reset and reused on each draw; only the gradient shaders are
     * created per frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public SweetSeekbarView(Context context) {
        this(context, null);
    }

    public SweetSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new PrefsStore(context);
        // Absent keys give an opaque white front and a partly transparent dark grey back.
        frontColor = settings.getInt("setting_color_alpha_front", 0xFFFFFFFF);
        backColor = settings.getInt("setting_color_alpha_back", 0x99303030);
        // Gradients load after the solid colours; when one is present, fill sets it as the shader
        // and it paints over that colour.
        setFrontGradientColor();
        setBackGradientColor();
    }

    public void setListener(SeekbarCallback listener) {
        this.listener = listener;
    }

    public void setOrientationView(OrientationHandler orientationHandler) {
        this.orientationHandler = orientationHandler;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        // The same flag also turns the gradient axis in fill, so direction and shading always
        // change together.
        this.horizontal = false;
        this.value = value;
        invalidate();
    }

    public void setValueHorizontal(int value) {
        this.horizontal = true;
        this.value = value;
        invalidate();
    }

    /**
     * Corner radii in px: top-left, top-right, bottom-right, bottom-left.
     */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner's value goes in twice, as x and y radius, giving circular corners;
        // setRadius(8, 8, 0, 0) rounds only the top two.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidate();
    }

    public float getRadius() {
        // Only the top-left x radius is returned; the other corners may differ.
        return radii[0];
    }

    public void setFrontTintColor(int color) {
        frontColor = color;
        // With the gradient dropped the solid colour shows; setFrontGradientColor reloads the
        // stored gradient.
        frontGradient = null;
        invalidate();
    }

    public void setBackTintColor(int color) {
        backColor = color;
        backGradient = null;
        invalidate();
    }

    public void setFrontGradientColor() {
        frontGradient = storedGradient("setting_gradient_font");
        invalidate();
    }

    public void setBackGradientColor() {
        backGradient = storedGradient("setting_gradient_back");
        invalidate();
    }

    /**
     * The gradient at the stored index, or null (the solid colour) for -1 or no choice.
     */
    private int[] storedGradient(String key) {
        // The default -1 means nothing chosen; an index past the list, such as 7 when the
        // resources hold 5 gradients, also yields null.
        int index = settings.getInt(key, -1);
        ArrayList<int[]> gradients = AppHelper.getGradientColors(getContext());
        return index >= 0 && index < gradients.size() ? gradients.get(index) : null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds must be reset every frame, because the previous frame narrowed them to the front
        // part.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        fill(canvas, bounds, backColor, backGradient);
        // Capped at 1, and an empty front when maxValue is 0 or less. Vertical example: value 7,
        // max 15, height 300 gives fraction 0.4667, top 160, a front 140 px high at the bottom.
        float fraction = maxValue > 0 ? Math.min(1f, (float) value / maxValue) : 0f;
        if (horizontal) {
            bounds.right = getWidth() * fraction;
        } else {
            bounds.top = getHeight() * (1 - fraction);
        }
        fill(canvas, bounds, frontColor, frontGradient);
        canvas.restore();
    }

    private void fill(Canvas canvas, RectF rect, int color, int[] gradient) {
        paint.setColor(color);
        // The shader spans the whole view rather than the filled part, so colours stay put as the
        // fill grows; vertically the first colour sits at the bottom.
        paint.setShader(gradient == null ? null : horizontal
                ? new LinearGradient(0, 0, getWidth(), 0, gradient, null, Shader.TileMode.CLAMP)
                : new LinearGradient(0, getHeight(), 0, 0, gradient, null, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, paint);
    }

    /**
     * The value under the finger: along the width when horizontal, else up the height.
     */
    public int valueAt(float x, float y) {
        // Vertical is measured up from the bottom. Height 200, y 50 gives 0.75; with maxValue 15
        // that rounds 11.25 to 11. Touches outside the view clamp to 0 or maxValue.
        float fraction = horizontal ? x / getWidth() : (getHeight() - y) / getHeight();
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views; the size check also keeps valueAt
        // from dividing by zero.
        if (listener == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int touched = valueAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTracking(touched);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onValueChanged(touched);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTracking(touched);
                break;
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events come here.
        return true;
    }
}
