/*
 * A non-cancelable dialog that runs in one of three modes: a progress spinner, or one of two error
 * layouts with a picture, a detail message and a confirm button. Each setter stores its value in a
 * field and pushes it to the view only once the view exists. That lets callers configure the
 * dialog before onCreate, which then replays the stored values over the mode's defaults. show()
 * delays the progress mode by half a second. dismiss() cancels that pending show. The confirm
 * click closes the dialog and then calls the caller's listener.
 */
package ir.garlania.aygh.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.Objects;

public class AlertDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Values for mType; applyType maps each one to visible layouts and default content.
     */
    public final static int PROGRESS_TYPE = 0;
    public final static int DISCONNECT_TYPE = 1;
    public final static int SERVER_OFF_TYPE = 2;

    /**
     * Holds only the delayed super.show posted for progress mode, so dismiss can clear every
     * callback on it at once.
     */
    private final Handler handler = new Handler();
    private final Context mContext;
    private ImageView mPhotoImageView;
    private TextView mDetailTextView;
    private TextView mConfirmButton;

    private View mProgress;
    private LinearLayout mErrorLayout;
    private int mType = PROGRESS_TYPE;

    private CharSequence mDetailText;
    private CharSequence mConfirmText;
    private int mDrawablePhoto;
    private AlertDialog.OnClickListener mConfirmClickListener;

    private boolean mShowDetail;

    public AlertDialog(Context context) {
        super(context, R.style.DialogAnimation);
        mContext = context;
    }

    /**
     * The type is only stored here, because no views exist yet; onCreate applies it through
     * applyType.
     */
    public AlertDialog(Context context, int type) {
        super(context, R.style.DialogAnimation);
        mContext = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //================================ Design
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.dialog);

        // Back presses cannot close the dialog, so it closes only through the confirm button or a
        // dismiss() call.
        setCancelable(false);

        //================================ init
        mProgress = findViewById(R.id.progress);
        mErrorLayout = (LinearLayout) findViewById(R.id.error_layout);
        mPhotoImageView = (ImageView) findViewById(R.id.photo);
        // The picture is sized to 60% of the width that Utils.displayWidth gives for the activity,
        // e.g. 1080 gives 648. The context must therefore be an Activity, or this cast fails.
        mPhotoImageView.getLayoutParams().width = Math.round(Utils.displayWidth((Activity) mContext) * 0.60f);
        mDetailTextView = (TextView) findViewById(R.id.detail);
        mConfirmButton = (TextView) findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(this);

        // Values stored by setters called before the views existed are applied over the type's
        // defaults, which applyType would otherwise store in their place.
        int photo = mDrawablePhoto;
        CharSequence detailText = mDetailText, confirmText = mConfirmText;
        applyType();
        setPhoto(photo);
        setDetailText(detailText);
        setConfirmText(confirmText);
    }

    /**
     * Needs the views found in onCreate. Progress mode only switches visibility and leaves stored
     * texts alone. The two error modes go through the setters, so they overwrite mDrawablePhoto,
     * mDetailText and mConfirmText with their defaults.
     */
    private void applyType() {
        switch (mType) {
            case PROGRESS_TYPE:
                mErrorLayout.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case DISCONNECT_TYPE:
                mErrorLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                setPhoto(R.drawable.vc_server_down);
                setDetailText(mContext.getResources().getText(R.string.make_sure_you_have_internet_connection));
                setConfirmText(mContext.getResources().getText(R.string.retry));
                break;
            case SERVER_OFF_TYPE:
                mErrorLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                setPhoto(R.drawable.vc_server_down);
                setDetailText(mContext.getResources().getText(R.string.server_off));
                setConfirmText(mContext.getResources().getText(R.string.retry));
                break;

        }
    }

    /**
     * A zero id is stored but never applied, so the view keeps its current image.
     */
    public AlertDialog setPhoto(int resourceId) {
        mDrawablePhoto = resourceId;
        if (mPhotoImageView != null && mDrawablePhoto != 0)
            mPhotoImageView.setImageResource(mDrawablePhoto);
        return this;
    }

    /**
     * A null text is stored but does not touch the view. Non-null text also forces the detail view
     * visible, undoing an earlier showDetailText(false).
     */
    public AlertDialog setDetailText(CharSequence text) {
        mDetailText = text;
        if (mDetailTextView != null && mDetailText != null) {
            showDetailText(true);
            mDetailTextView.setText(mDetailText);
        }
        return this;
    }

    public AlertDialog showDetailText(boolean show) {
        mShowDetail = show;
        if (mDetailTextView != null) {
            mDetailTextView.setVisibility(mShowDetail ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * As with the detail text, null is stored but leaves the button label unchanged.
     */
    public AlertDialog setConfirmText(CharSequence text) {
        mConfirmText = text;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        {
            if (v.getId() == R.id.confirm) {
                // Confirming dismisses the dialog, then calls the listener, which may show it again.
                dismiss();
                if (mConfirmClickListener != null) mConfirmClickListener.onClick(this);
            }
        }
    }

    @Override
    public void show() {
        // Dismissing first also clears any delayed show still pending, so repeated calls restart
        // the dialog and do not stack posts.
        if (this.isShowing())this.dismiss();
        // PROGRESS_TYPE's show is delayed 500 ms, so work that calls dismiss() sooner never
        // flashes the spinner.
        if(mType == PROGRESS_TYPE)handler.postDelayed(super::show, 500);
        else super.show();
    }

    /**
     * Clearing the handler removes a progress show not yet run, so a dismiss within 500 ms means
     * the dialog never appears.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    public AlertDialog setConfirmClickListener(AlertDialog.OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick(AlertDialog dialog);
    }

    /**
     * Before onCreate this only records the type. Afterwards it reapplies the layout immediately.
     * Switching back to progress hides the error views but keeps their texts.
     */
    public AlertDialog setType(int type) {
        mType = type;
        if (mProgress != null) applyType();
        return this;
    }
}
