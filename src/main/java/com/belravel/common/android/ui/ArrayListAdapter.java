/*
 * Base adapter over a list that is replaced as a whole. setItems swaps the reference and notifies
 * the list view, and each row id is simply its position.
 */
package com.belravel.common.android.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items that is replaced as a whole; subclasses make the rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter
{
    protected List<T> items = new ArrayList<>();

    public void setItems(List<T> items)
    {
        // Keeps the caller's list itself, not a copy. It must not be null, since getCount reads
        // its size.
        this.items = items;
        notifyDataSetChanged();
    }

    /** The item at the position, or null outside the list. */
    public T itemAtIndex(int position)
    {
        // The bounds check makes getItem return null instead of throwing for positions such as -1
        // or the list size.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(int position)
    {
        return itemAtIndex(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
