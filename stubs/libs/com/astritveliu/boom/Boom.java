// Stand-in for the Boom library (not served by Maven Central): a small working replacement with only the members this app calls.
// A press effect: the view shrinks a little while pressed and grows back on release; clicks still reach the view.
package com.astritveliu.boom;

import android.view.MotionEvent;
import android.view.View;

public class Boom {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 100L;

    public Boom(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
