/*
 * A generic RecyclerView adapter base that holds items in mList and leaves holder creation to
 * getViewHolder. The item count follows the list size. The mutators change only the list and never
 * notify observers, so callers must call notifyDataSetChanged or a matching notify method after
 * them.
 */
package com.quarilor.core.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，数据在 mList 中；改动数据后由调用方刷新列表
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * 越界时返回 null
     */
    public T getItem(int position) {
        // For example, with size 3, positions -1 and 3 give null and positions 0 to 2 give an
        // item.
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    public void append(T item) {
        mList.add(item);
    }

    public void appendToList(List<T> list) {
        mList.addAll(list);
    }

    public void appendToTop(T item) {
        mList.add(0, item);
    }

    /**
     * 整页插到最前面，页内顺序不变
     */
    public void appendToTopListR(List<T> list) {
        // For example, the list [c, d] with the page [a, b] added becomes [a, b, c, d].
        mList.addAll(0, list);
    }

    /**
     * Unlike getItem, replaceItem and removieByIndex throw IndexOutOfBoundsException for an
     * out-of-range index.
     */
    public void replaceItem(int index, T item) {
        mList.set(index, item);
    }

    public void removieByIndex(int index) {
        mList.remove(index);
    }

    public void clear() {
        mList.clear();
    }
}
