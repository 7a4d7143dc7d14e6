/*
 * Rows are inflated from the award layout, and each ViewHolder looks up its two TextViews once.
 * Binding only sets text, so no visibility or listener state carries over between recycled rows.
 */
package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.PanelOrderDetailsModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

/**
 * The score awards bought with an order, one row per award: its name and date as given.
 */
public class PanelOrderDetailAwardsAdapter extends RecyclerView.Adapter<PanelOrderDetailAwardsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's own list is kept rather than copied, so getItemCount follows its size. After
     * changing it, the caller must notify the adapter.
     */
    private final ArrayList<PanelOrderDetailsModel.ScoreAwards> list;

    public PanelOrderDetailAwardsAdapter(Context context, ArrayList<PanelOrderDetailsModel.ScoreAwards> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the layout's params apply.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_panel_order_detail_award, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PanelOrderDetailsModel.ScoreAwards model = list.get(position);
        holder.name.setText(model.getName());
        holder.date.setText(model.getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name, date;

        ViewHolder(View myView) {
            super(myView);
            name = myView.findViewById(R.id.name);
            date = myView.findViewById(R.id.date);
        }
    }
}
