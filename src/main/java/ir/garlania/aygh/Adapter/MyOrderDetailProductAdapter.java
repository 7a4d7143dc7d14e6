/*
 * Lists the products of one order. Each row loads the product photo by URL, shows the name,
 * amount, unit and formatted price, then shows or hides two optional sections. The accepted-status
 * section appears only when getStatusAccepted is the string "0" (cancel icon) or "1" (check icon).
 * The note section appears only for a non-empty detail. Every branch sets visibility explicitly in
 * both directions, so a reused row never keeps sections from the product bound to it before.
 */
package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Model.OrderProductModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class MyOrderDetailProductAdapter extends RecyclerView.Adapter<MyOrderDetailProductAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<OrderProductModel> list;

    public MyOrderDetailProductAdapter(Context context, ArrayList<OrderProductModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyOrderDetailProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_my_order_detail_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderProductModel model = list.get(position);

        String image = model.getImage();

        Picasso.get()
                .load(image)
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(holder.photo);

        holder.name.setText(model.getName());
        holder.amount.setText(model.getAmount());
        holder.unit.setText(model.getUnit());
        // getPrice is turned into a string first, because Utils.numberFormat is given strings
        // throughout these adapters.
        holder.priceTotal.setText(Utils.numberFormat(String.valueOf(model.getPrice())));

        // A switch on a String calls its hashCode, so a null status throws a NullPointerException
        // instead of reaching default.
        switch (model.getStatusAccepted()){
            case "0": {
                // This label is paired with the cancel icon. Case "1" pairs its label with the
                // check icon.
                holder.statusAccepted.setText("لغو شده");
                holder.statusAcceptedIcon.setImageResource(R.drawable.ic_cancel);
                holder.statusAcceptedLayout.setVisibility(View.VISIBLE);
                break;
            }
            case "1": {
                holder.statusAccepted.setText("آماده شده");
                holder.statusAcceptedIcon.setImageResource(R.drawable.ic_ok);
                holder.statusAcceptedLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:{
                // Any other value, including an empty string, hides the whole section.
                holder.statusAcceptedLayout.setVisibility(View.GONE);
                break;
            }
        }

        // Null and the empty string both count as no note. A detail made only of spaces still
        // shows.
        if (model.getDetail() != null && !model.getDetail().equals("")){
            holder.detail.setText(model.getDetail());
            holder.detailLayout.setVisibility(View.VISIBLE);
        }else
            holder.detailLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        private final View parent;
        private final RoundedImageView photo;
        private final TextView name;
        private final TextView amount;
        private final TextView unit;
        private final TextView priceTotal;
        private final View detailLayout;
        private final TextView detail;
        private final View statusAcceptedLayout;
        private final TextView statusAccepted;
        private final ImageView statusAcceptedIcon;

        ViewHolder(@NonNull View myView) {
            super(myView);
            parent = myView.findViewById(R.id.parent);
            photo = myView.findViewById(R.id.photo);
            name = myView.findViewById(R.id.name);
            amount = myView.findViewById(R.id.amount);
            unit = myView.findViewById(R.id.unit);
            priceTotal = myView.findViewById(R.id.price_total);
            detailLayout = myView.findViewById(R.id.detail_layout);
            detail = myView.findViewById(R.id.detail);
            statusAcceptedLayout = myView.findViewById(R.id.status_accepted_layout);
            statusAccepted = myView.findViewById(R.id.status_accepted);
            statusAcceptedIcon = myView.findViewById(R.id.status_accepted_icon);
        }
    }
}
