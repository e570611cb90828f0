/*
 * Shows a row of round avatar images, one per URL string in the caller's list, loading each with
 * Glide. The adapter keeps a reference to that list rather than a copy, so the item count and the
 * URL bound at each position follow whatever the list holds when RecyclerView asks. The same
 * context inflates each row and scopes its Glide request.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ImageAdapterlist extends RecyclerView.Adapter<ImageAdapterlist.ViewHolder> {

    Context context;
    ArrayList<String> userHeadImgs;

    public ImageAdapterlist(Context context, ArrayList<String> userHeadImgs) {
        this.context = context;
        this.userHeadImgs = userHeadImgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.startfragment_img, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder is marked not recyclable, so RecyclerView does not put this row back in its
        // pool to be rebound to another URL.
        holder.setIsRecyclable(false);
        // One logo drawable is used for all three cases: while the image loads, when the URL is
        // null, and when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.logo_image)
                .fallback(R.drawable.logo_image)
                .error(R.drawable.logo_image);
        Glide.with(context).load(userHeadImgs.get(position))
                .apply(requestOptions)
                .into(holder.avatar_img);


    }

    @Override
    public int getItemCount() {
        return userHeadImgs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar_img;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar_img = (CircleImageView) itemView.findViewById(R.id.avatar_img);

        }
    }

}
