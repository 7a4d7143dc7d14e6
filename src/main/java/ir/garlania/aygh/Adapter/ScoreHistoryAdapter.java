/*
 * Binds score history entries (score change, detail text and creation time) into rows and colors
 * the score text by its sign.
 */
package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.ScoreHistoryModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class ScoreHistoryAdapter extends RecyclerView.Adapter<ScoreHistoryAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ScoreHistoryModel.History> list;

    public ScoreHistoryAdapter(Context mContext, ArrayList<ScoreHistoryModel.History> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_score_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ScoreHistoryModel.History model = list.get(position);
        // The score arrives as a String and is passed as is to Utils.numberFormat; the raw String,
        // not the formatted text, is parsed below to pick the color.
        holder.price.setText(Utils.numberFormat(model.getScore()));
        holder.detail.setText(model.getDetail());
        holder.time.setText(model.getCreatedAt());

        // Color rule: a parsed value below zero is red, zero or above is green, and anything
        // Integer.parseInt rejects is yellow. For example, "-50" gives red, "0" and "120" give
        // green, and "12.5" or "1,200" throw NumberFormatException and give yellow.
        try {
            holder.price.setTextColor(ContextCompat.getColorStateList(mContext, Integer.parseInt(model.getScore()) < 0 ? R.color.colorRed : R.color.colorGreen));
        } catch (NumberFormatException e) {
            holder.price.setTextColor(ContextCompat.getColorStateList(mContext, R.color.colorYellow));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView price;
        private final TextView detail;
        private final TextView time;

        ViewHolder(View myView) {
            super(myView);
            price = myView.findViewById(R.id.price);
            detail = myView.findViewById(R.id.detail);
            time = myView.findViewById(R.id.time);
        }
    }
}
