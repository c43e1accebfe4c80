/*
 * Binds the gradient view holder's imgGradientColor to R.id.img_gradient_color, failing if that
 * view is missing or of another type, and keeps the holder so unbind can clear the field.
 */
package com.valtevex.ioscenter.volumecontrol.controller.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtevex.ioscenter.volumecontrol.R;

public class GradientColorAdapter$GradientViewHolder_ViewBinding implements Unbinder {
    private GradientColorAdapter.GradientViewHolder target;

    @UiThread
    public GradientColorAdapter$GradientViewHolder_ViewBinding(GradientColorAdapter.GradientViewHolder gradientViewHolder, View view) {
        gradientViewHolder.imgGradientColor = Utils.findRequiredViewAsType(view, R.id.img_gradient_color, "field 'imgGradientColor'", ImageView.class);
        target = gradientViewHolder;
    }

    /**
     * Drops the holder's image reference and then the holder itself.
     */
    @Override
    public void unbind() {
        target.imgGradientColor = null;
        target = null;
    }
}
