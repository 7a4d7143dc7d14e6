// Stand-in for the RoundButton library (not served by Maven Central): a small working replacement with only the members this app calls.
// A text button: startAnimation() shows "..." and takes no clicks, setResultState shows a check or a cross,
// revertAnimation() brings back the text and the enabled state.
package com.marozzi.roundbutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RoundButton extends AppCompatTextView {

    public enum ResultState {
        SUCCESS, FAILURE
    }

    public interface RoundButtonAnimationListener {
        void onShowResultState();

        void onRevertMorphingEnd();

        void onShowProgress();

        void onApplyMorphingEnd();
    }

    private static final String PROGRESS_TEXT = "...";

    private RoundButtonAnimationListener listener;
    /** The text and enabled state from before the progress or result was shown; null when idle. */
    private CharSequence savedText;
    private boolean savedEnabled;
    /** The text this class put on the button, to tell it from a text the app set since. */
    private CharSequence shownText;

    public RoundButton(Context context) {
        super(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonAnimationListener(RoundButtonAnimationListener listener) {
        this.listener = listener;
    }

    /** Overload of View.startAnimation(Animation), which stays as it is. */
    public void startAnimation() {
        save();
        show(PROGRESS_TEXT);
        if (listener != null) {
            listener.onApplyMorphingEnd();
            listener.onShowProgress();
        }
    }

    public void setResultState(ResultState state) {
        save();
        show(state == ResultState.SUCCESS ? "✓" : "✗");
        if (listener != null) listener.onShowResultState();
    }

    public void revertAnimation() {
        if (savedText == null) return;
        // A text the app set meanwhile is kept; only our own progress or result text is replaced.
        if (TextUtils.equals(getText(), shownText)) setText(savedText);
        setEnabled(savedEnabled);
        savedText = null;
        shownText = null;
        if (listener != null) listener.onRevertMorphingEnd();
    }

    private void save() {
        if (savedText == null) {
            savedText = getText();
            savedEnabled = isEnabled();
        }
        setEnabled(false);
    }

    private void show(String text) {
        shownText = text;
        setText(text);
    }
}
