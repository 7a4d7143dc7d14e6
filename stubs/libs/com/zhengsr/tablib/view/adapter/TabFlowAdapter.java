// Stand-in for the TabFlowLayout library (not served by Maven Central): a small working replacement with only the members this app calls.
// Holds the item layout and data for a TabFlowLayout; the app binds each tab and hears clicks and selection.
package com.zhengsr.tablib.view.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public abstract class TabFlowAdapter<T> {

    private final int layoutId;
    private final List<T> data;

    public TabFlowAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void bindView(View view, T data, int position);

    public void onItemClick(View view, T data, int position) {
    }

    public void onItemSelectState(View view, boolean isSelected) {
    }

    public void setText(View view, int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }

    public void setTextColor(View view, int viewId, int color) {
        ((TextView) view.findViewById(viewId)).setTextColor(color);
    }

    /** Used by TabFlowLayout. */
    public int getLayoutId() {
        return layoutId;
    }

    /** Used by TabFlowLayout. */
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** Used by TabFlowLayout. */
    public T getItem(int position) {
        return data.get(position);
    }
}
