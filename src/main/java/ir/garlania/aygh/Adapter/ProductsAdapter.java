package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Model.ProductsModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

/**
 * Product cards of a category in a grid, bound like the home lists. The list is the caller's own,
 * so the caller changes it and then calls notifyDataSetChanged.
 */
public class ProductsAdapter extends HomeListAdapter {

    private final Context mContext;
    private final ArrayList<ProductsModel> list;

    public ProductsAdapter(Context context, ArrayList<ProductsModel> list) {
        super(context, list);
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
        super.onBindViewHolder(holder, position);
        ProductsModel model = list.get(position);

        // The name goes along too, so the product screen can show it before its data loads.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ProductActivity.class);
            intent.putExtra("ID", model.getId());
            intent.putExtra("NAME", model.getName());
            intent.putExtra("PHOTO", model.getPhotoUrl());
            mContext.startActivity(intent);
        });
    }
}
