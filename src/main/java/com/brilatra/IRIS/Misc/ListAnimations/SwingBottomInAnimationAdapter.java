/*
 * Decorates a BaseAdapter. Every data and observer call passes straight through, while getView
 * slides up rows whose position is higher than any row animated before. The highest animated
 * position only ever grows, so scrolling back up shows rows without animation. A recycled view
 * shown at a lower position does not slide again.
 */
package com.brilatra.IRIS.Misc.ListAnimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.brilatra.IRIS.IRIS_Common;

/**
 * Wraps an adapter and slides each row in from the bottom the first time it is shown. Everything
 * else, data-set observers included, goes to the wrapped adapter.
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

    private final BaseAdapter adapter;
    /**
     * This is optional. When it is set and already measured, its height is the slide distance;
     * otherwise the parent's height is used.
     */
    private AbsListView list_view;
    /**
     * Holds the highest position animated so far. It starts at -1 so that position 0 animates, and
     * it is never reset, so a data change does not replay the slide for positions already reached.
     */
    private int last_animated = -1;

    public SwingBottomInAnimationAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAbsListView(AbsListView list_view) {
        this.list_view = list_view;
    }

    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
    @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
    /**
     * Observers register on the wrapped adapter, so its change notifications reach the list
     * directly.
     */
    @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (position > last_animated) {
            last_animated = position;
            // A height of 0 means the list has not been measured yet. Starting the row one full
            // height down makes it enter from below the visible area.
            float from = list_view != null && list_view.getHeight() > 0 ? list_view.getHeight() : parent.getHeight();
            view.setTranslationY(from);
            view.animate().translationY(0).setDuration(IRIS_Common.ANI_DURATION * 2).start();
        }
        return view;
    }
}
