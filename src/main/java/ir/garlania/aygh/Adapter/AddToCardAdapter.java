/*
 * Shows agency offers as single-choice rows, each with amount, unit, unit price, a formatted total
 * and an optional detail line. One field holds the chosen row index. onBindViewHolder draws each
 * row checked or unchecked from that index. A click on the check box or on the row moves the
 * choice, redraws every row and passes the chosen item to the listener set through itemListener. A
 * list with one row chooses that row as soon as it binds, and restart clears the choice.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.AddToCartDialogModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.CustomLibrary.CircleCheckBox;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class AddToCardAdapter extends RecyclerView.Adapter<AddToCardAdapter.ViewHolder>{

    private final Context mContext;
    private final ArrayList<AddToCartDialogModel.AgencyItem> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Index of the chosen row, or -1 when none is chosen; -1 matches no position, so every row
     * draws unchecked.
     */
    private int mSelectedItem = -1;

    public AddToCardAdapter(Context context,ArrayList<AddToCartDialogModel.AgencyItem> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public AddToCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_add_to_card_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddToCardAdapter.ViewHolder holder, int position){
        AddToCartDialogModel.AgencyItem model = list.get(position);

        // A lone row is checked and reported on every bind, so the listener hears about it again
        // each time that row is redrawn. itemListener must be set before the first bind, because
        // the listener is called here directly.
        if (list.size() == 1){
            holder.radioButton.setChecked(true);
            holder.parent.setSelected(true);
            mSelectedItem = position;
            onItemClickListener.onItemClick(model);
        }else {
            holder.radioButton.setChecked(position == mSelectedItem);
            holder.parent.setSelected(position == mSelectedItem);
        }

        holder.amount.setText(model.getAmount());
        holder.unit.setText(model.getUnit());
        holder.unitPrice.setText(model.getUnitPrice());
        holder.priceTotal.setText(Utils.numberFormat(model.getTotalPrice()));

        // Detail text shorter than two characters hides the line, e.g. a one-character detail such
        // as "-" is treated like null.
        if (model.getDetail() != null && model.getDetail().length() >= 2){
            holder.detail.setText(model.getDetail());
            holder.detail.setVisibility(View.VISIBLE);
        }else
            holder.detail.setVisibility(View.GONE);

        // The lambda captures this bind's position. Clicking the row that is already chosen does
        // nothing, so the listener fires once per change of choice.
        View.OnClickListener click = view -> {
            if (position != mSelectedItem) {
                mSelectedItem = position;
                // Redraws all rows so the previously checked row loses its mark.
                notifyDataSetChanged();
                onItemClickListener.onItemClick(model);
            }
        };

        holder.radioButton.setOnClickListener(click);
        holder.parent.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void restart(){
        // Drops the choice and redraws, so every row shows unchecked until the next click; in a
        // multi-row list no listener call is made.
        mSelectedItem = -1;
        notifyDataSetChanged();
    }

    public void itemListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(AddToCartDialogModel.AgencyItem model);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final CircleCheckBox radioButton;
        private final TextView priceTotal,amount,detail,unit,unitPrice;
        private final View parent;

        ViewHolder(View myView){
            super(myView);
            radioButton=myView.findViewById(R.id.item);
            priceTotal=myView.findViewById(R.id.price_total);
            amount=myView.findViewById(R.id.amount);
            detail=myView.findViewById(R.id.detail);
            unit=myView.findViewById(R.id.unit);
            unitPrice=myView.findViewById(R.id.unit_price);
            parent=myView.findViewById(R.id.parent);
        }
    }
}
