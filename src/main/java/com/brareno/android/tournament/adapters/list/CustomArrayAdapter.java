/*
 * Shows a list of items as text rows and filters them by a case-insensitive substring match. Two
 * lists work together: originalList holds every item, and backingList holds the rows currently
 * shown, which getCount, getItem and getView read. addAll and clear change both lists under the
 * adapter's lock. The filter copies originalList under that same lock, matches on a worker thread,
 * and then replaces the contents of backingList on the main thread. Rows drawn after a non-empty
 * query have the matched text highlighted through highlightSearchablePart, which subclasses also
 * call or override.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Rows in display order. A filter pass clears this list and refills it, so its size can be
     * smaller than originalList's.
     */
    protected List<T> backingList;
    /**
     * The full, unfiltered set. A filter pass reads it but does not change it; only addAll, clear
     * and the setters do.
     */
    protected List<T> originalList;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected int listItemResourceId;
    /**
     * -1 makes getView return null. Only the constructor that takes a layout and a list sets it;
     * the other constructors leave it at 0 unless an id is passed.
     */
    protected int textViewResourceId;
    /**
     * Highlighting needs this flag and a non-null filterConstraint together; publishResults sets
     * both.
     */
    protected boolean isListFiltered = false;
    protected String filterConstraint = null;

    public CustomArrayAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        backingList = new ArrayList<T>();
        originalList = new ArrayList<T>();
    }

    public CustomArrayAdapter(Context context, int listItemResourceId) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        backingList = new ArrayList<T>();
        originalList = new ArrayList<T>();
        this.listItemResourceId = listItemResourceId;
    }

    /**
     * itemsList must not be null here, because addAll is called on it directly; the next
     * constructor checks for null instead.
     */
    public CustomArrayAdapter(Context context, int listItemResourceId, int textViewResourceId, List<T> itemsList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listItemResourceId = listItemResourceId;
        this.textViewResourceId = textViewResourceId;
        backingList = new ArrayList<T>();
        originalList = new ArrayList<T>();
        backingList.addAll(itemsList);
        originalList.addAll(itemsList);
    }

    public CustomArrayAdapter(Context context, int listItemResourceId, List<T> itemsList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listItemResourceId = listItemResourceId;
        this.textViewResourceId = -1;
        backingList = new ArrayList<T>();
        originalList = new ArrayList<T>();
        if (itemsList != null) {
	        backingList.addAll(itemsList);
	        originalList.addAll(itemsList);
        }
    }

    /**
     * Both resource ids stay 0. The subclass shown here that uses this constructor overrides
     * getView.
     */
    public CustomArrayAdapter(Context context, List<T> itemsList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        backingList = new ArrayList<T>();
        originalList = new ArrayList<T>();
        backingList.addAll(itemsList);
        originalList.addAll(itemsList);
        this.listItemResourceId = 0;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public List<T> getBackingList() {
        return backingList;
    }

    public void setBackingList(List<T> backingList) {
        this.backingList = backingList;
    }

    public List<T> getOriginalList() {
        return originalList;
    }

    public void setOriginalList(List<T> originalList) {
        this.originalList = originalList;
    }

    public int getListItemResourceId() {
        return listItemResourceId;
    }

    public void setListItemResourceId(int listItemResourceId) {
        this.listItemResourceId = listItemResourceId;
    }

    @Override
    public int getCount() {
        // This tolerates a backing list set to null through setBackingList. getItem and getView do
        // not.
        return backingList == null ? 0 : backingList.size();
    }

    @Override
    public T getItem(int position) {
        return backingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public void addAll(List<T> itemsList) {
        // The single-argument form replaces the contents rather than appending to them.
        addAll(itemsList, true);
    }

    /**
     * With clear false the new items are appended to both lists; with clear true both lists are
     * emptied first, which also drops any active filter result from backingList. Either way the
     * rows are no longer highlighted, since the new items were not filtered.
     */
    public synchronized void addAll(List<T> itemsList, boolean clear) {
        isListFiltered = false;
        if (clear) {
            backingList.clear();
            originalList.clear();
        }
        backingList.addAll(itemsList);
        originalList.addAll(itemsList);

        // Call the same function as ArrayAdapter addAll to refresh
        notifyDataSetChanged();
    }

    /**
     * convertView is ignored, so a new row is inflated on every call. The row text is the item's
     * toString().
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (textViewResourceId == -1) {
            rootView = null;
        } else {
            rootView = layoutInflater.inflate(listItemResourceId, parent, false);
            T item = backingList.get(position);

            // After an empty query, isListFiltered can be true while filterConstraint is null, so
            // the row is drawn as plain text.
            if (isListFiltered && filterConstraint != null) {
                Spanned highlightedPart = highlightSearchablePart(item.toString(),filterConstraint);
                ((TextView) rootView.findViewById(textViewResourceId)).setText(highlightedPart, TextView.BufferType.SPANNABLE);
            } else {
                ((TextView) rootView.findViewById(textViewResourceId)).setText(item.toString());
            }
        }
        return rootView;
    }

    /**
     * Lists that were set to null are recreated first, so after clear the adapter always holds two
     * empty lists.
     */
    public synchronized void clear() {
        if (backingList == null) {
            backingList = new ArrayList<T>();
        }

        if (originalList == null) {
            originalList = new ArrayList<T>();
        }

        backingList.clear();
        originalList.clear();

        // Call the same function as ArrayAdapter clear to refresh
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A query with no matches leaves backingList empty and turns highlighting off.
                // The flags are set here, on the thread that draws the rows.
                backingList.clear();
                // An empty or null query stores null, which turns highlighting off in getView even
                // when results.count is positive.
                filterConstraint = constraint != null && constraint.length() > 0 ? constraint.toString() : null;

                if (results.count > 0) {
                    backingList.addAll((Collection<T>) results.values);
                    isListFiltered = true;
                } else {
                    isListFiltered = false;
                }

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Both sides are lowercased with Consts.LOCALE for each item. For example, the
                // query "AB" becomes "ab", which matches "Cabin" but not "Dog".
                final String constraintString = constraint.toString();

                if (constraint.length() > 0) {
                    List<T> results = new ArrayList<T>();
                    List<T> items;
                    // A copy, so items added or cleared meanwhile on the main thread don't
                    // disturb the loop.
                    synchronized (CustomArrayAdapter.this) {
                        items = new ArrayList<T>(originalList);
                    }

                    for (T item : items) {
                        if (item.toString().toLowerCase(Consts.LOCALE).contains(constraintString.toLowerCase(Consts.LOCALE))) {
                            results.add(item);
                        }
                    }

                    filterResults.values = results;
                    filterResults.count = results.size();

                } else {
                    // An empty query returns the originalList object itself, not a copy.
                    // publishResults then copies its items into backingList, which restores the
                    // full list.
                    filterResults.values = originalList;
                    filterResults.count = originalList.size();
                }
                return filterResults;
            }
        };
    }

    // Finds the searchable part of the text and highlights it.
    public Spanned highlightSearchablePart(String fullText, String searchableText) {
        // The query is quoted so characters such as "." or "(" in it match literally instead of
        // acting as regex syntax; case is ignored for every letter, as the filter does.
        Pattern pattern = Pattern.compile(Pattern.quote(searchableText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // For the text "Cabin" and the query "AB", the single match "ab" is wrapped, and the "C"
        // and "in" around it stay unchanged.
        Matcher matcher = pattern.matcher(fullText);
        // Every match is wrapped in its own spelling; with no match the text is shown as it is.
        String name = matcher.replaceAll("<font color='#13749a'><b><big>$0</big></b></font>");
        // The whole text is parsed as HTML, so a "<" or "&" inside an item's text is read as
        // markup rather than shown literally.
        return Html.fromHtml(name);
    }
}
