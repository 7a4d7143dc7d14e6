package ir.garlania.aygh.Utility.CustomLibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can turn its pages by itself. With autoPlay(true) it moves to the next page
 * every few seconds and wraps from the last page back to the first.
 */
public class Slider extends ViewPager {

    private static final long DELAY = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Nothing to turn while there is no adapter or it is empty; the timer keeps running
            // so pages added later are turned too.
            if (getAdapter() != null && getAdapter().getCount() > 0)
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            handler.postDelayed(this, DELAY);
        }
    };

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starting again restarts the delay, so repeated calls never run two timers.
     */
    public void autoPlay(boolean play) {
        handler.removeCallbacks(next);
        if (play)
            handler.postDelayed(next, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer holds this view, so it stops with the view.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
