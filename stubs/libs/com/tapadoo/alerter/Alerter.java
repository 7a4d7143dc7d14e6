// Stand-in for the Alerter library (not served by Maven Central): a small working replacement with only the members this app calls.
// show() adds a banner (icon, title, text) at the top of the activity's content and removes it after about 3 s.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class Alerter {

    private static final long DURATION_MS = 3000L;
    private static final Object BANNER_TAG = new Object();

    private final Activity activity;
    private String title;
    private CharSequence text;
    private int backgroundColor = 0xFF3F51B5;
    private Typeface typeface;
    private int iconRes;
    private Integer iconColor;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Alerter setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter setIconColorFilter(int color) {
        this.iconColor = color;
        return this;
    }

    public void show() {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        // One banner at a time, as a new alert replaces the old one.
        View old = parent.findViewWithTag(BANNER_TAG);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }

        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(backgroundColor);
        banner.setPadding(pad, pad * 2, pad, pad);
        banner.setElevation(8 * density);
        banner.setClickable(true);

        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            if (iconColor != null) icon.setColorFilter(iconColor);
            int size = (int) (32 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(pad);
            banner.addView(icon, lp);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(16);
            titleView.setTypeface(typeface, Typeface.BOLD);
            texts.addView(titleView);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            if (typeface != null) textView.setTypeface(typeface);
            texts.addView(textView);
        }
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final ViewGroup host = parent;
        host.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Unlike the library's alert, which slides in and out, this banner appears and disappears
        // at once. It is removed about 3 s later even if a newer alert has already replaced it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> host.removeView(banner), DURATION_MS);
    }
}
