// Stand-in for the helper SDK's SmartAdapter, not the real library.
package com.eunut.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter over a list: inflates layoutRes once per row (recycled rows are reused)
 * and hands the row view to convert(position, row, item).
 */
public abstract class SmartAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    private final int mLayoutRes;
    private Context mContext;

    public SmartAdapter(int layoutRes, List<T> list) {
        mLayoutRes = layoutRes;
        mList = list;
    }

    /** The context of the list the adapter is attached to (known after the first row). */
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        }
        convert(position, convertView, getItem(position));
        return convertView;
    }

    public abstract void convert(int position, View convertView, T bean);
}
