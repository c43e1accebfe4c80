/*
 * A TextView that loads a light font file from the app's assets in every constructor and applies
 * it, so text inflated from XML and text built in code share that face. Typeface.createFromAsset
 * throws when the file is absent, and then constructing the view fails.
 */
package com.valtevex.ioscenter.volumecontrol.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valtevex.ioscenter.volumecontrol.R;

@SuppressLint("AppCompatCustomView")
public class TextViewLight extends TextView {

    public TextViewLight(Context context) {
        super(context);
        setTypeface(context);
    }

    /**
     * Adds a shadow of radius 1, offset by one pixel on both axes, colored from a resource.
     */
    private void setShadow(Context context) {
        float shadowRadius = 1;
        float shadowDx = 1;
        float shadowDy = 1;
        int shadowColor = context.getResources().getColor(R.color.colorBackgroundRadiusDark1);
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Because the parameter is a Context, the call below reaches TextView.setTypeface(Typeface)
     * rather than this method.
     */
    private void setTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Light.ttf");
        setTypeface(typeface);
    }

    public TextViewLight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public TextViewLight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context);
    }

}
