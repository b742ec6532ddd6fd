/*
 * Implements LoadingActivity's populateViews step: it sets the layout, then wires the ListView to
 * the adapter and to this activity as its item-click listener.
 */
package com.belravel.common.android.loading;

import android.widget.AdapterView;
import android.widget.ListView;

import com.belravel.common.android.ui.ArrayListAdapter;

/**
 * A loading screen that shows its feed as a list: its layout (getLayoutId()) holds a ListView
 * with the id android.R.id.list, filled through the adapter getAdapter() gives; a click on a row
 * goes to onItemClick.
 */
public abstract class ListLoadingActivity<T> extends LoadingActivity implements AdapterView.OnItemClickListener
{
    protected ListView list;
    protected ArrayListAdapter<T> listAdapter;

    protected abstract int getLayoutId();

    protected abstract ArrayListAdapter<T> getAdapter();

    @Override
    protected void populateViews()
    {
        setContentView(getLayoutId());
        // The layout must contain a ListView with id android.R.id.list; without one, list is null
        // and the next lines throw.
        list = findViewById(android.R.id.list);
        listAdapter = getAdapter();
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
    }
}
