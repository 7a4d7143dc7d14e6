/*
 * Shows home-page product cards with name, photo and price. The list may hold any subtype of
 * HomeRequestModel.List.Item and is read only through the base getters. When a user discount price
 * is present, the card shows that price plus a badge built from it and the original price.
 * Otherwise it shows the original price and hides the badge. Tapping a card opens ProductActivity
 * with the product id and photo URL.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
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
import ir.garlania.aygh.Model.HomeRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The wildcard lets callers pass a list of any Item subclass; the adapter only reads from it
     * and never adds.
     */
    private final ArrayList<? extends HomeRequestModel.List.Item> list;

    public HomeListAdapter(Context context, ArrayList<? extends HomeRequestModel.List.Item> list) {
        mContext = context;
        this.list = list;
    }


    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_product_top_home, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position){
        HomeRequestModel.List.Item model = list.get(position);

        holder.name.setText(model.getName());
        Picasso.get().load(model.getPhotoUrl()).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(holder.photo);

        String userOriginal = model.getPrice().getUserOriginal();
        String userOff = model.getPrice().getUserOff();

        // A null or "0" discount price means no discount, e.g. userOff "0" with userOriginal
        // "150000" shows 150000 and no badge. The check compares text, not numbers.
        if (userOff != null && !userOff.equals("0")){
            holder.price.setText(Utils.numberFormat(userOff));
            // The badge text comes from discountPercentBadge, given the discounted price, the
            // original price, 33 and the purple colour.
            holder.off.setText(Utils.discountPercentBadge(mContext,userOff,userOriginal,33,
                    ContextCompat.getColor(mContext, R.color.colorPurple)));
            // Visibility is set in both branches, so a recycled card never keeps the badge of a
            // discounted product.
            holder.off.setVisibility(View.VISIBLE);
        }else {
            holder.off.setVisibility(View.GONE);
            holder.price.setText(Utils.numberFormat(userOriginal));
        }

        holder.parent.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ProductActivity.class);
            intent.putExtra("ID",model.getId());
            // The photo URL goes alongside the id under the "PHOTO" extra.
            intent.putExtra("PHOTO",model.getPhotoUrl());
            mContext.startActivity(intent);
        });

        // A Boom is attached again on each bind, as in the category tiles.
        new Boom(holder.parent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name,price,off;
        private final RoundedImageView photo;
        private final View parent;

        ViewHolder(View myView){
            super(myView);
            name=myView.findViewById(R.id.name);
            price=myView.findViewById(R.id.price);
            off=myView.findViewById(R.id.off);
            photo=myView.findViewById(R.id.photo);
            parent=myView.findViewById(R.id.parent);
            // Selecting the name once lets a marquee-ellipsized TextView scroll, since Android
            // runs marquee only on selected views.
            name.setSelected(true);
        }
    }
}
