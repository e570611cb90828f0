/*
 * A ViewHolder that looks up child views by id on each call and sets text, visibility, images or
 * frame animations on them, returning itself so calls chain. Each setter skips silently when the
 * id is missing or the view has the wrong type. An optional item-click listener reports the whole
 * item's adapter position.
 */
package com.quarilor.core.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * 通用 ViewHolder，设置子控件的方法可链式调用
 */
public class SmartViewHolder extends RecyclerView.ViewHolder {

    private final AdapterView.OnItemClickListener mListener;

    /**
     * @param listener 整项点击回调，可为 null
     */
    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        this.mListener = listener;
        if (listener != null) {
            // The adapter position is read at click time, not bind time, so the index stays right
            // after items move.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Clicks that arrive while the holder has no adapter position are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    // The AdapterView argument is null because the item lives in a RecyclerView,
                    // so handlers must not use it.
                    mListener.onItemClick(null, v, position, getItemId());
                }
            });
        }
    }

    /**
     * Nothing is cached; every setter does a fresh lookup from itemView.
     */
    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public SmartViewHolder text(int id, CharSequence text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public SmartViewHolder visible(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SmartViewHolder gone(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public SmartViewHolder image(int id, String url) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            // Glide is bound to the view itself, so the request follows that view's context.
            Glide.with(view).load(url).into((ImageView) view);
        }
        return this;
    }

    public SmartViewHolder image(int id, int imageRes) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(imageRes);
        }
        return this;
    }

    /**
     * 播放控件背景上的帧动画（语音播放）
     */
    public SmartViewHolder imageAnimation(int id) {
        // A null view, or a background that is not an AnimationDrawable, is skipped without error.
        View view = findViewById(id);
        Drawable background = view == null ? null : view.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
        return this;
    }
}
