/*
 * Shows a list of score awards, each row with a name, detail, formatted score cost and a remote
 * image, and lets the user redeem one. Tapping a row's get button branches on the award's enabled
 * flag. An enabled award opens a non-cancelable confirmation dialog whose positive button passes
 * the award id to the listener set through itemListener. A disabled award only gets a red alert.
 * The host must register that listener before any confirmation, and the context must be an
 * Activity, because both the dialog and the alert cast it.
 */
package ir.garlania.aygh.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Model.ScoreRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class ScoreAwardAdapter extends RecyclerView.Adapter<ScoreAwardAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Backing list, kept by reference: getItemCount and onBindViewHolder read it directly, so a
     * caller that changes it must notify the adapter afterwards.
     */
    private final ArrayList<ScoreRequestModel.Award> list;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    /**
     * Receives the id of a confirmed award; it stays null until itemListener is called.
     */
    private OnItemClickListener onItemClickListener;

    public ScoreAwardAdapter(Context mContext, ArrayList<ScoreRequestModel.Award> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_score_award, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ScoreRequestModel.Award model = list.get(position);

        holder.name.setText(model.getName());
        holder.detail.setText(model.getDetail());
        // The int score is turned into a String first, because Utils.numberFormat is called with a
        // String here and in the dialog message.
        holder.score.setText(Utils.numberFormat(String.valueOf(model.getScore())));

        // Picasso shows image_loding while the image downloads and image_loding_error if the load
        // fails; loading into the same recycled ImageView again supersedes its earlier request.
        Picasso.get().load(model.getImage())
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(holder.image);

        holder.get.setOnClickListener(v -> {
            // The enabled flag decides the whole click outcome: only enabled awards reach the
            // confirmation dialog, and others get an alert with no listener call.
            if (model.isEnabled())
                new MaterialDialog.Builder((Activity) mContext)
                        .setTitle("تایید سفارش")
                        .setMessage("از انتخاب " + model.getName() + " با " + Utils.numberFormat(model.getScore() + "") + " امتیاز مطمئن هستین؟")
                        .setCancelable(false)
                        .setPositiveButton("بله؛ اطمینان دارم", R.drawable.ic_ok, (di, i) -> {
                            // The dialog is dismissed first, then the award id goes to the
                            // listener; with setCancelable(false), this button and the negative
                            // one are the only ways to close it.
                            di.dismiss();
                            onItemClickListener.onItemClick(model.getId());
                        })
                        .setNegativeButton(mContext.getString(R.string.cancel), R.drawable.ic_cancel, (di, i) -> di.dismiss())
                        .build().show();
            else
                Alerter.create((Activity) mContext)
                        .setText("امتیاز شما کافی نیست!")
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();

        });

        // Each visual state below is set in both branches so a recycled row never keeps the look
        // of an award bound earlier. Enabled awards get the ok icon and green or purple tints,
        // disabled ones the score icon and gray slate.
        holder.statusIcon.setImageResource(model.isEnabled() ? R.drawable.ic_ok : R.drawable.ic_score);
        holder.statusIcon.setImageTintList(ContextCompat.getColorStateList(mContext, model.isEnabled() ? R.color.colorGreen : R.color.colorGraySlate));

        holder.scoreIcon.setImageTintList(ContextCompat.getColorStateList(mContext, model.isEnabled() ? R.color.colorPurple : R.color.colorGraySlate));

        holder.get.setBackgroundTintList(ContextCompat.getColorStateList(mContext, model.isEnabled() ? R.color.colorPurple : R.color.colorGraySlate));

        holder.score.setTextColor(ContextCompat.getColorStateList(mContext, model.isEnabled() ? R.color.colorPurple : R.color.colorGraySlate));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Registers the callback used by the confirmation dialog's positive button; call it before
     * rows can be tapped.
     */
    public void itemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parent;

        private final TextView name;
        private final TextView detail;
        private final TextView score;

        private final ImageView image;
        private final ImageView scoreIcon;
        private final ImageView statusIcon;
        private final LinearLayout get;

        ViewHolder(View myView) {
            super(myView);
            parent = myView.findViewById(R.id.parent);

            name = myView.findViewById(R.id.name);
            detail = myView.findViewById(R.id.detail);
            score = myView.findViewById(R.id.score);

            image = myView.findViewById(R.id.image);

            scoreIcon = myView.findViewById(R.id.score_icon);
            statusIcon = myView.findViewById(R.id.status_icon);

            get = myView.findViewById(R.id.get);
        }
    }
}
