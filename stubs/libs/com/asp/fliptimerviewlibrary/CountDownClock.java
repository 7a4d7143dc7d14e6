// Stand-in for the FlipTimerView library (not served by Maven Central): a small working replacement with only the members this app calls.
// A TextView counting down as HH:MM:SS with android.os.CountDownTimer; it tells the listener when the
// last seconds start and when it reaches zero.
package com.asp.fliptimerviewlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class CountDownClock extends TextView {

    private static final long ABOUT_TO_FINISH_MS = 10_000L;

    public interface CountdownCallBack {
        void countdownFinished();

        void countdownAboutToFinish();
    }

    private CountDownTimer timer;
    private CountdownCallBack listener;
    private boolean aboutToFinishSent;
    private boolean finished;

    public CountDownClock(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CountDownClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void startCountDown(long millis) {
        if (timer != null) timer.cancel();
        timer = null;
        aboutToFinishSent = false;
        finished = false;
        if (millis <= 0) {
            // Nothing to count: show zero; the listener hears of it when it is set.
            finish();
            return;
        }
        setText(format(millis));
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(format(millisUntilFinished));
                if (millisUntilFinished <= ABOUT_TO_FINISH_MS && !aboutToFinishSent) {
                    aboutToFinishSent = true;
                    if (listener != null) listener.countdownAboutToFinish();
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }

    private void finish() {
        finished = true;
        setText(format(0));
        if (listener != null) listener.countdownFinished();
    }

    public void setCustomTypeface(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setCountdownListener(CountdownCallBack listener) {
        this.listener = listener;
        // The app sets the listener right after startCountDown; an already expired count is told at once.
        if (finished && listener != null) listener.countdownFinished();
    }

    private static String format(long millis) {
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
