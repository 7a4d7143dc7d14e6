package ir.garlania.aygh.Utility.CustomLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.evnenix.library.MaterialCheckBox;

import ir.garlania.aygh.R;

/**
 * A round check box: an outlined circle, filled when checked. A tap on the box toggles it and
 * calls the listener. setChecked from code only redraws and never calls the listener. A click
 * listener set from outside replaces the tap toggle, and its owner then drives the state.
 */
public class CircleCheckBox extends MaterialCheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedChangeListener listener;

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(dp2px(2));
        setOnClickListener(v -> {
            toggle();
            if (listener != null)
                listener.onCheckedChanged(isChecked());
        });
    }

    public void setListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fits the smaller side, inset by the stroke so the outline is not clipped.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        paint.setStyle(isChecked() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), isChecked() ? R.color.colorPurple : R.color.colorGray));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
