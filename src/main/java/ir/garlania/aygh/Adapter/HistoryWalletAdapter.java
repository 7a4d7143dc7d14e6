/*
 * Shows wallet history rows, each with a formatted amount, a detail text, a time and a coloured
 * dot. The dot colour comes from the sign of the raw amount. It is red below zero and green at
 * zero or above. When the amount does not parse as an int, the dot is yellow.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.WalletRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class HistoryWalletAdapter extends RecyclerView.Adapter<HistoryWalletAdapter.ViewHolder>{

    private final Context mContext;
    private final ArrayList<WalletRequestModel.History> list;

    public HistoryWalletAdapter(Context context, ArrayList<WalletRequestModel.History> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_pay_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position){
        WalletRequestModel.History model = list.get(position);

        holder.price.setText(Utils.numberFormat(model.getPrice()));
        holder.detail.setText(model.getDetail());
        holder.time.setText(model.getTime());

        try {
            // parseInt reads the raw price, e.g. "-5000" gives red, while "0" and "12000" give
            // green. Null, grouping separators, a decimal point or a value outside int range such
            // as "3000000000" make parseInt throw NumberFormatException, and the catch turns that
            // into yellow.
            holder.circle.setBackgroundTintList(ContextCompat.getColorStateList(mContext,Integer.parseInt(model.getPrice()) < 0 ? R.color.colorRed : R.color.colorGreen));
        }catch (NumberFormatException n){
            holder.circle.setBackgroundTintList(ContextCompat.getColorStateList(mContext,R.color.colorYellow));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView price,detail,time;
        private final View circle;

        ViewHolder(View myView){
            super(myView);
            price=myView.findViewById(R.id.price);
            detail=myView.findViewById(R.id.detail);
            time=myView.findViewById(R.id.time);
            circle=myView.findViewById(R.id.circle);
        }
    }
}
