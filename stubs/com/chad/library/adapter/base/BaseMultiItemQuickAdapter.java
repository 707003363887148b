package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter (com.chad.library, not
 * served): one layout per item type, rows filled by convert(), and expandable rows whose sub
 * items are inserted below them by expand() and taken out again by collapse().
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context mContext;
    private final List<T> data;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(K helper, T item);

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }

    @SuppressWarnings("unchecked")
    public int expand(int position) {
        // In BaseRecyclerViewAdapterHelper a row that is not expandable makes expand and collapse
        // return 0. Here such a row fails this cast with ClassCastException.
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) data.get(position);
        if (item.isExpanded() || item.getSubItems() == null) {
            return 0;
        }
        List<T> subItems = item.getSubItems();
        data.addAll(position + 1, subItems);
        item.setExpanded(true);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) data.get(position);
        if (!item.isExpanded()) {
            return 0;
        }
        int count = item.getSubItems() == null ? 0 : item.getSubItems().size();
        // Only direct sub items are removed here. The library's collapse also removes the sub
        // items of any expanded sub item.
        data.subList(position + 1, position + 1 + count).clear();
        item.setExpanded(false);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
