package com.valtevex.ioscenter.volumecontrol.controller.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valtevex.ioscenter.volumecontrol.R;

import unnamed.BindingUtils;

public class GradientColorAdapter$GradientViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public GradientColorAdapter$GradientViewHolder_ViewBinding(GradientColorAdapter.GradientViewHolder gradientViewHolder, View view) {
        // Fills the holder's imgGradientColor from R.id.img_gradient_color in the item view. The
        // string names the field in a lookup error.
        gradientViewHolder.imgGradientColor = BindingUtils.findRequiredViewAsType(view, R.id.img_gradient_color, "field 'imgGradientColor'", ImageView.class);
    }
}
