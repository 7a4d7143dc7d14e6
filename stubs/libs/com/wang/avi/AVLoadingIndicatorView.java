// Stand-in for the AVLoadingIndicatorView library (not served by Maven Central): a small working replacement with only the members this app calls.
// The app only places it in layouts and shows or hides it, so a plain indeterminate ProgressBar does the work.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
