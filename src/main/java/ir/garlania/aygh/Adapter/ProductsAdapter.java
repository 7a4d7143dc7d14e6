package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.astritveliu.boom.Boom;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Model.ProductsModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

/**
 * Product cards of a category, with the same price and discount badge as the home lists. The list
 * is the caller's own, so the caller changes it and then calls notifyDataSetChanged.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ProductsModel> list;

    public ProductsAdapter(Context context, ArrayList<ProductsModel> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_products, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductsModel model = list.get(position);

        holder.name.setText(model.getName());
        Picasso.get().load(model.getPhotoUrl()).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(holder.photo);

        // getPrice() must not return null, or the bind fails here.
        String userOriginal = model.getPrice().getUserOriginal();
        String userOff = model.getPrice().getUserOff();

        // As in HomeListAdapter: an off price other than "0" is shown with a discount badge,
        // otherwise the original price is shown and the badge hidden.
        if (userOff != null && !userOff.equals("0")) {
            holder.price.setText(Utils.numberFormat(userOff));
            holder.off.setText(Utils.discountPercentBadge(mContext, userOff, userOriginal, 33,
                    ContextCompat.getColor(mContext, R.color.colorPurple)));
            holder.off.setVisibility(View.VISIBLE);
        } else {
            holder.off.setVisibility(View.GONE);
            holder.price.setText(Utils.numberFormat(userOriginal));
        }

        // The name goes along too, so the product screen can show it before its data loads.
        holder.parent.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ProductActivity.class);
            intent.putExtra("ID", model.getId());
            intent.putExtra("NAME", model.getName());
            intent.putExtra("PHOTO", model.getPhotoUrl());
            mContext.startActivity(intent);
        });

        new Boom(holder.parent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name, price, off;
        private final RoundedImageView photo;
        private final View parent;

        ViewHolder(View myView) {
            super(myView);
            name = myView.findViewById(R.id.name);
            price = myView.findViewById(R.id.price);
            off = myView.findViewById(R.id.off);
            photo = myView.findViewById(R.id.photo);
            parent = myView.findViewById(R.id.parent);
            name.setSelected(true);
        }
    }
}
