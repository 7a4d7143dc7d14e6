package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.RadioButtonAdapterModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.CustomLibrary.CircleCheckBox;

import java.util.ArrayList;

/**
 * Single-choice list with a radio mark, a name and an optional detail. mSelectedItem holds the
 * chosen position, and -1 means nothing is chosen.
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<RadioButtonAdapterModel> list;
    private OnItemClickListener onItemClickListener;
    private int mSelectedItem = -1;

    public RadioAdapter(Context context, ArrayList<RadioButtonAdapterModel> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RadioButtonAdapterModel model = list.get(position);

        holder.radioButton.setChecked(position == mSelectedItem);
        holder.name.setText(model.getName());

        // A null or empty detail hides the line. Both branches set visibility, so a recycled row
        // does not keep the detail of another.
        if (!TextUtils.isEmpty(model.getDetail())) {
            holder.detail.setText(model.getDetail());
            holder.detail.setVisibility(View.VISIBLE);
        } else
            holder.detail.setVisibility(View.GONE);

        // Every tap is reported, even on the row already marked: a mark set by setSelectedId has
        // not reached the listener yet, so tapping it must still choose it.
        View.OnClickListener click = view -> {
            mSelectedItem = position;
            notifyDataSetChanged();
            onItemClickListener.onItemClick(model);
        };

        holder.radioButton.setOnClickListener(click);
        holder.parent.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Marks the row with this id without calling the listener. An unknown id clears the mark.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(String id) {
        mSelectedItem = -1;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId().equals(id)) {
                mSelectedItem = i;
                break;
            }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void restart() {
        // Clears the choice and rebinds every row.
        mSelectedItem = -1;
        notifyDataSetChanged();
    }

    public void itemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RadioButtonAdapterModel model);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final CircleCheckBox radioButton;
        private final TextView name, detail;
        private final View parent;

        ViewHolder(View myView) {
            super(myView);
            radioButton = myView.findViewById(R.id.item);
            name = myView.findViewById(R.id.name);
            detail = myView.findViewById(R.id.detail);
            parent = myView.findViewById(R.id.parent);
        }
    }
}
