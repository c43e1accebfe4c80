/*
 * Checks the custom views directly. Each text view subclass is built bare, and its typeface is
 * traced back to the asset path it loaded. The mask and background views are measured, laid out
 * and drawn into an ARGB bitmap under native graphics, so single pixels can be read.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valtevex.ioscenter.volumecontrol.view.base.ImageBackgroundView;
import com.valtevex.ioscenter.volumecontrol.view.base.MaskIndicatorView;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewBold;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewLight;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewRegular;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewSemiBold;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewThin;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text views' asset fonts, the rounded mask and the bitmap background.
 */
public class ViewsTest extends AppTest {

    @Test
    public void textViewsLoadTheirAssetFonts() {
        // Views and font names pair by index, and each font is expected at fonts/<name>.ttf.
        TextView[] views = {new TextViewBold(app), new TextViewLight(app), new TextViewRegular(app),
                new TextViewSemiBold(app), new TextViewThin(app)};
        String[] fonts = {"SFProText-Bold", "SFProText-Light", "SFProText-Regular", "SFProText-Semibold", "SFProDisplay-Thin"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("fonts/" + fonts[i] + ".ttf", shadowOf(views[i].getTypeface()).getFontDescription().getFamilyName());
        }
    }

    /**
     * Exact measure specs and a layout at the origin make the view's size equal the bitmap's, so
     * pixel coordinates map one to one.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maskShowsChildrenOnlyInsideItsRoundedPath() {
        MaskIndicatorView mask = new MaskIndicatorView(app);
        View child = new View(app);
        child.setBackgroundColor(Color.RED);
        mask.addView(child, new MaskIndicatorView.LayoutParams(-1, -1));
        // Freshly built, the mask draws nothing even at its centre; only after its X translation
        // is set to 0 does the red child show.
        assertEquals(Color.TRANSPARENT, draw(mask, 300, 100).getPixel(150, 50));

        mask.setTranslationX(0);
        Bitmap drawn = draw(mask, 300, 100);
        assertEquals(Color.RED, drawn.getPixel(150, 50));
        // The left edge and a point just past margin in the top row fall outside the rounded path
        // and stay clear, while the centre shows the child.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(2, 50));
        int margin = mask.margin;
        assertEquals(Color.TRANSPARENT, drawn.getPixel(margin + 1, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundDrawsItsBitmapAndKeepsItOnNull() {
        ImageBackgroundView background = new ImageBackgroundView(app);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        background.setBitmap(blue);
        Bitmap drawn = draw(background, 40, 40);
        assertEquals(Color.BLUE, drawn.getPixel(10, 10));
        // A 20×20 bitmap in a 40×40 view is drawn at its own size from the top-left, leaving the
        // rest clear.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(30, 30));
        // Passing null keeps the earlier bitmap instead of clearing it.
        background.setBitmap(null);
        assertSame(blue, background.getBitmap());
    }
}
