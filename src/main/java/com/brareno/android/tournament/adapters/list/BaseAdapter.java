/*
 * Generic RecyclerView adapter over a list of BaseSimpleListItem subclasses. Subclasses supply the
 * layout id for each view type, the holder for an inflated view, and how to bind one item.
 * onCreateViewHolder inflates getItemLayoutId(viewType) into the parent without attaching it and
 * passes the view to getViewHolder. onBindViewHolder then hands the item at that position to
 * onBindViewData. The mutators change the list and send the matching notify call unless told not
 * to.
 */
package com.brareno.android.tournament.adapters.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseAdapter<T extends BaseSimpleListItem, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    @Nullable
    protected List<T> mItems = null;

    public BaseAdapter() {
        mItems = new ArrayList<>();
    }

    /**
     * Keeps the same list object, emptied, and redraws everything.
     */
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
        notifyDataSetChanged();
    }

    public void addItem(@NonNull T item) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        mItems.add(item);
        // The new item sits at the old size, so with three items it lands at index 3.
        notifyItemInserted(mItems.size() - 1);
    }

    public void insertItem(@NonNull T item, int position) {
        insertItem(item, position, true);
    }

    /**
     * With refreshList false the caller must notify the view itself, which allows several inserts
     * before a single refresh.
     */
    public void insertItem(@NonNull T item, int position, boolean refreshList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        mItems.add(position, item);
        if (refreshList)
            notifyItemInserted(position);
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    @Nullable
    public T getItem(int position) {
        T item = null;
        if (mItems != null) {
            try {
                item = mItems.get(position);
            } catch (IndexOutOfBoundsException e) {

            }
        }
        return item;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list reach the adapter
     * without any notify call.
     */
    public void setItems(@NonNull List<T> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.removeItem(position, true);
    }

    /**
     * Positions below 0 or past the last index are ignored, and no notify call is sent.
     */
    public void removeItem(int position, boolean refreshList) {
        if (mItems != null &&
                position >= 0 &&
                position <= mItems.size() - 1) {

            mItems.remove(position);

            if (refreshList)
                notifyItemRemoved(position);
        }
    }

    /**
     * Replaces the item without notifying the view.
     */
    public void setItem(BaseSimpleListItem item, int position) {
        if (mItems != null) {

            mItems.set(position, (T) item);
        }
    }

    /**
     * Reorders in place and sends no notify call.
     */
    public void sort(Comparator<T> comparator) {
        Collections.sort(mItems, comparator);
    }

    public abstract H getViewHolder(View view, int viewType);

    public abstract int getItemLayoutId(int viewType);

    public abstract void onBindViewData(H holder, int position, T data);

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public H onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(getItemLayoutId(viewType), viewGroup, false);
        return getViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        final T item = getItem(position);
        // Null items and out-of-range positions map to view type 0. Otherwise the item overload
        // decides, and it returns 0 unless overridden.
        return item == null ? 0 : getItemViewType(item);
    }

    @Override
    public void onBindViewHolder(H viewHolder, int position) {
        // Positions past the end and null items leave the holder as it was.
        if (mItems != null && mItems.size() - 1 >= position) {
            T data = mItems.get(position);
            if (data != null) {
                onBindViewData(viewHolder, position, data);
            }
        }
    }

    public int getItemViewType(@NonNull T item) {
        return 0;
    }

    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        if (mItems != null) {
            for (T i : mItems) {
                titles.add(i.title);
            }
        }

        return titles;
    }
}
