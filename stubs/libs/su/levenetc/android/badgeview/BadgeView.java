// Stand-in for the BadgeView library (not served by Maven Central): a small working replacement with only the members this app calls.
// A TextView drawn as a small red round badge; setValue shows the value.
package su.levenetc.android.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF44336);
        background.setCornerRadius(10 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        int size = (int) (20 * density);
        setMinWidth(size);
        setMinHeight(size);
        int pad = (int) (4 * density);
        setPadding(pad, 0, pad, 0);
    }

    public void setValue(String value) {
        setText(value);
    }
}
