/*
 * RecyclerView adapter that shows each BaseSimpleListItem as one TextView holding its title and an
 * optional left icon. Subclasses only name the row layout and the TextView id inside it, and the
 * inner ViewHolder asks the adapter for that id. The adapter keeps its own list, filled by copying
 * in the constructor and in setItems.
 */
package com.brareno.android.tournament.adapters.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSimpleListAdapter extends RecyclerView.Adapter<BaseSimpleListAdapter.ViewHolder> {

    private static final String TAG = BaseSimpleListAdapter.class.getSimpleName();
    protected List<BaseSimpleListItem> mDataSet;

    public abstract int getLayoutRowId();

    public abstract int getRowTextViewId();

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        /**
         * The holder is an inner, not static, class, so it can ask the enclosing adapter for the
         * row's TextView id.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(getRowTextViewId());
        }
    }

    public BaseSimpleListAdapter(@NonNull List<BaseSimpleListItem> dataSet) {
        mDataSet = new ArrayList<>();
        // The caller's items are copied, so setItems may later be given that same list.
        mDataSet.addAll(dataSet);
    }

    public void setItems(@NonNull List<BaseSimpleListItem> dataSet) {
        // Clearing comes before copying, so a null list leaves the adapter empty.
        mDataSet.clear();
        if (dataSet != null) {
            for (BaseSimpleListItem i : dataSet) {
                mDataSet.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(@NonNull BaseSimpleListItem item) {
        // Null items are skipped and send no notify call.
        if (item != null) {
            mDataSet.add(item);
            notifyItemInserted(mDataSet.size() -1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutRowId(), viewGroup, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (viewHolder != null && mDataSet != null) {
            try {
                BaseSimpleListItem item = mDataSet.get(position);
                if (item != null) {
                    viewHolder.mTextView.setText(item.title);
                    // A ready Drawable takes priority over the resource id, and
                    // setCompoundDrawables draws it with the bounds it already has.
                    if (item.icon != null) {
                        viewHolder.mTextView.setCompoundDrawables(item.icon, null, null, null);
                    }
                    else {
                        // Resource id 0 means no icon, which also clears a recycled row's old one.
                        viewHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(item.iconResource, 0, 0, 0);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // A bad position is logged and the row is left unbound instead of crashing.
                Log.e(TAG, "onBindViewHolder index out of bounds", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Nullable
    public BaseSimpleListItem getItem(int position){
        // Returns null for an empty list or for any position outside 0 to size minus one.
        if(mDataSet == null || mDataSet.size() == 0 || position < 0 || position > mDataSet.size() - 1) {
            return null;
        }
        return mDataSet.get(position);
    }
}
