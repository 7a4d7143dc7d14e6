// Stand-in for the TabFlowLayout library (not served by Maven Central): a small working replacement with only the members this app calls.
// A flow layout (children wrap onto new rows, right to left in RTL) holding one inflated tab per adapter
// item; a tap on a tab, or setItemClickByOutSet(i), selects it and tells the adapter.
package com.zhengsr.tablib.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhengsr.tablib.view.adapter.TabFlowAdapter;

/**
 * No selection indicator is drawn, unlike the library's TabFlowLayout, which draws one for the
 * selected tab. Here only the adapter's onItemSelectState calls mark which tab is chosen.
 */
public class TabFlowLayout extends ViewGroup {

    private TabFlowAdapter<?> adapter;
    private int defaultPosition = -1;
    private int selectedPosition = -1;

    public TabFlowLayout(Context context) {
        super(context);
    }

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tab shown as selected when the adapter is set (no click is fired for it). */
    public void setDefaultPosition(int position) {
        this.defaultPosition = position;
    }

    public void setAdapter(TabFlowAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View child = inflater.inflate(adapter.getLayoutId(), this, false);
            bind(adapter, child, i);
            final int position = i;
            child.setOnClickListener(v -> select(position));
            addView(child);
        }
        selectedPosition = defaultPosition >= 0 && defaultPosition < count ? defaultPosition : -1;
        for (int i = 0; i < count; i++) {
            adapter.onItemSelectState(getChildAt(i), i == selectedPosition);
        }
    }

    /** Selects tab {@code position} as a tap on it would. */
    public void setItemClickByOutSet(int position) {
        select(position);
    }

    private void select(int position) {
        if (adapter == null || position < 0 || position >= getChildCount()) return;
        if (selectedPosition >= 0 && selectedPosition != position && selectedPosition < getChildCount()) {
            adapter.onItemSelectState(getChildAt(selectedPosition), false);
        }
        selectedPosition = position;
        View child = getChildAt(position);
        adapter.onItemSelectState(child, true);
        click(adapter, child, position);
    }

    private static <T> void bind(TabFlowAdapter<T> adapter, View view, int position) {
        adapter.bindView(view, adapter.getItem(position), position);
    }

    private static <T> void click(TabFlowAdapter<T> adapter, View view, int position) {
        adapter.onItemClick(view, adapter.getItem(position), position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > available) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, x);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > available) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = rtl ? getPaddingLeft() + available - x - w + lp.leftMargin : getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
