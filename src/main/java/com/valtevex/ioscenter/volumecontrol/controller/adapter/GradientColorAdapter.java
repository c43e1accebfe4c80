/*
 * Shows a list of gradient swatches in a RecyclerView, one item per int array in gradients.
 * setData replaces the whole list and redraws it, ignoring null. Each bound item paints its image
 * with a gradient that AppHelper builds from the first three colors. On a tap it reports those
 * three colors and the item position to the listener set through setOnItemClickListener.
 */
package com.valtevex.ioscenter.volumecontrol.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtevex.ioscenter.volumecontrol.R;

import java.util.ArrayList;

import unnamed.AppHelper;

public class GradientColorAdapter extends RecyclerView.Adapter<GradientColorAdapter.GradientViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int[] colors, int position);
    }

    /**
     * Must be set before any item is tapped, because notifyItemClick calls it directly.
     */
    public OnItemClickListener clickListener;
    /**
     * setData copies the caller's entries into this list instead of keeping the caller's list
     * object.
     */
    public ArrayList<int[]> gradients = new ArrayList<>();

    private void notifyItemClick(int[] colors, int position, View view) {
        clickListener.onItemClick(colors, position);
    }

    @Override
    public void onBindViewHolder(GradientViewHolder holder, int position) {
        int[] raw = gradients.get(position);
        // Takes the first three entries. An entry shorter than three throws here.
        int[] colors = {raw[0], raw[1], raw[2]};
        holder.bindGradient(colors, position);
        // The lambda captures the position as it was at bind time and passes the three-color copy,
        // not the stored array.
        holder.itemView.setOnClickListener(view -> notifyItemClick(colors, position, view));
    }

    @Override
    public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gradient_color, parent, false);
        return new GradientViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setData(ArrayList<int[]> newGradients) {
        if (newGradients != null) {
            gradients.clear();
            gradients.addAll(newGradients);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return gradients.size();
    }

    /**
     * ButterKnife.bind in the constructor fills imgGradientColor through the generated binding
     * class.
     */
    public class GradientViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_gradient_color)
        public ImageView imgGradientColor;

        public GradientViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindGradient(int[] colors, int position) {
            imgGradientColor.setBackground(AppHelper.createGradientDrawable(colors, imgGradientColor));
        }
    }
}
