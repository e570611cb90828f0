/*
 * Shows a list of strings as tappable text rows and reports each tap to the listener given at
 * construction. getViewHolder inflates every row from one layout. onBindViewHolder then writes the
 * row's string into the text view and gives that view a click handler, which passes the tapped
 * view, its position and the item to the listener.
 */
package com.quarilor.core.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.core.base.BaseRecyclerAdapter;
import com.quarilor.core.base.SmartViewHolder;
import com.quarilor.core.chat.R;
import com.quarilor.core.chat.listener.OnAdapterItemClickListener;

public class ChatBottomMessageAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Declared without a type argument, so callers receive the tapped item untyped.
     */
    OnAdapterItemClickListener mOnClickListener;

    public ChatBottomMessageAdapter(OnAdapterItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof SmartViewHolder) {
            SmartViewHolder mSmartViewHolder = (SmartViewHolder) holder;
            mSmartViewHolder.text(R.id.id_chat_bottom_message_item_text, getList().get(position));
            // A new click handler replaces the old one on every bind. The position it reports is
            // the one captured when the row was last bound.
            mSmartViewHolder.findViewById(R.id.id_chat_bottom_message_item_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onItemClickCallback(view, position, getItem(position));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params only; attachToRoot is false because RecyclerView adds
        // the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bottom__massge_view, parent, false);
        return new SmartViewHolder(view, null);
    }
}
