/*
 * Base for a checkable custom view: it stores the checked flag and sizes itself, leaving drawing
 * to subclasses. toggle flips the flag through setChecked, so a subclass that overrides setChecked
 * also sees toggles, and onMeasure uses dp2px to turn the default size into pixels.
 */
package com.evnenix.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Checkable;

public abstract class MaterialCheckBox extends View implements Checkable {

    /**
     * Side in dp that onMeasure uses when the parent gives only an upper bound.
     */
    private static final int DEFAULT_SIZE = 40;

    private boolean mChecked;

    public MaterialCheckBox(Context context) {
        super(context, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST (wrap_content) takes the 40dp default even if the bound is smaller; EXACTLY and
        // UNSPECIFIED use the spec size as given, which for UNSPECIFIED may be 0.
        if (widthModel == MeasureSpec.AT_MOST) {
            width = dp2px(DEFAULT_SIZE);
        } else
            width = widthSize;
        if (heightModel == MeasureSpec.AT_MOST) {
            height = dp2px(DEFAULT_SIZE);
        } else
            height = heightSize;
        setMeasuredDimension(width, height);
    }

    public int dp2px(float dp) {
        // Scales by densityDpi/160 and adds 0.5 to round: at 480 dpi, 40dp gives 40 × 3 + 0.5 =
        // 120.5, cast to 120 px.
        final float densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
    }
}
