// Stand-in for the IR bottom navigation library (not served by Maven Central): a small working replacement with only the members this app calls.
// A horizontal bottom bar of tabs (icon, optional label) with a round centre button in the middle; the
// current tab is highlighted. A tap on a tab and changeCurrentItem(i) both fire onItemClick, or
// onItemReselected for the current tab.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call to setFont, showIconOnly or addSpaceItem rebuilds all children through build, so the
 * centre button sits after the first half of the tabs (for example after two of three, or after
 * the single tab), and currentIndex, which starts at 0 and survives rebuilds, decides the colours
 * in updateSelection; changeCurrentItem is the one path from a tab tap to the click listener.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF7B1FA2;
    private static final int NORMAL_COLOR = 0xFF9E9E9E;

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<LinearLayout> itemViews = new ArrayList<>();
    private Typeface font;
    private boolean iconOnly;
    private int currentIndex = 0;
    private SpaceOnClickListener clickListener;
    private SpaceOnLongClickListener longClickListener;

    public SpaceNavigationView(Context context) {
        super(context);
        init();
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setElevation(8 * getResources().getDisplayMetrics().density);
    }

    public void setFont(Typeface font) {
        this.font = font;
        build();
    }

    public void showIconOnly() {
        iconOnly = true;
        build();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSpaceOnLongClickListener(SpaceOnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** Does what a tap on tab {@code index} does. */
    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) return;
        String name = items.get(index).getItemName();
        if (index == currentIndex) {
            if (clickListener != null) clickListener.onItemReselected(index, name);
            return;
        }
        currentIndex = index;
        updateSelection();
        if (clickListener != null) clickListener.onItemClick(index, name);
    }

    /** (Re)creates the children: the tabs, with the centre button after the first half of them. */
    private void build() {
        removeAllViews();
        itemViews.clear();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        int centreAt = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == centreAt) addCentreButton(density);
            final int index = i;
            SpaceItem item = items.get(i);

            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            tab.setContentDescription(item.getItemName());

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getItemIcon());
            int size = (int) (24 * density);
            tab.addView(icon, new LayoutParams(size, size));

            TextView label = new TextView(getContext());
            label.setText(item.getItemName());
            label.setTextSize(11);
            if (font != null) label.setTypeface(font);
            label.setVisibility(iconOnly ? GONE : VISIBLE);
            tab.addView(label);

            tab.setOnClickListener(v -> changeCurrentItem(index));
            tab.setOnLongClickListener(v -> {
                if (longClickListener != null) longClickListener.onItemLongClick(index, item.getItemName());
                return true;
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            itemViews.add(tab);
        }
        if (items.size() == 1) addCentreButton(density);
        updateSelection();
    }

    private void addCentreButton(float density) {
        TextView centre = new TextView(getContext());
        centre.setText("+");
        centre.setTextSize(24);
        centre.setTextColor(Color.WHITE);
        centre.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SELECTED_COLOR);
        centre.setBackground(circle);
        centre.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onCentreButtonClick();
        });
        centre.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onCentreButtonLongClick();
            return true;
        });
        int size = (int) (48 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(size / 4, 0, size / 4, 0);
        addView(centre, lp);
    }

    private void updateSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout tab = itemViews.get(i);
            int color = i == currentIndex ? SELECTED_COLOR : NORMAL_COLOR;
            ((ImageView) tab.getChildAt(0)).setColorFilter(color);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
            tab.setSelected(i == currentIndex);
        }
    }
}
