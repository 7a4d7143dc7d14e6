/*
 * Shows orders in the panel list. Each row has the invoice, date, buyer, formatted price and
 * status text, a horizontal strip of product images from the nested ImageAdapter, and two icons
 * picked from integer codes. getOrderStatusCode chooses the status icon and its tint: -1 red
 * cancel, 1 yellow error, 2 yellow cutting icon, 3 green check. Code 0 instead hides the icon and
 * greys the text. getPriceStatus chooses the price icon: -1 red cancel, 0 yellow error, 1 green
 * check. Tapping a row opens PanelOrderDetailActivity with the invoice.
 */
package ir.garlania.aygh.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Activity.PanelOrderDetailActivity;
import ir.garlania.aygh.Model.PanelOrderModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class PanelOrderAdapter extends RecyclerView.Adapter<PanelOrderAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<PanelOrderModel.Item> list;

    public PanelOrderAdapter(Context context, ArrayList<PanelOrderModel.Item> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public PanelOrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PanelOrderAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_panel_orders, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PanelOrderModel.Item item = list.get(position);

        holder.invoice.setText(item.getInvoice());
        holder.date.setText(item.getDate());
        holder.buyer.setText(item.getBuyer());
        holder.price.setText(Utils.numberFormat(item.getPrice()));
        holder.status.setText(item.getOrderStatus());

        // A new layout manager and image adapter are made on every bind, so a reused row's strip
        // always holds this item's images.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);

        ImageAdapter imageAdapter = new ImageAdapter(mContext, item.getImage());
        holder.recyclerView.setAdapter(imageAdapter);

        // The lambda captures this item, so the click opens the detail screen for the invoice
        // currently bound.
        holder.parent.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PanelOrderDetailActivity.class);
            intent.putExtra("INVOICE", item.getInvoice());
            mContext.startActivity(intent);
        });

        switch (item.getOrderStatusCode()){
            case -1:
                holder.statusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorRed)));
                holder.statusIcon.setImageResource(R.drawable.ic_cancel);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;

            // Code 0 is the only case that sets the status text color, and it hides the icon
            // instead of choosing one.
            case 0: holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayDark));
                holder.statusIcon.setVisibility(View.GONE);
                break;

            // Codes 2 and 1 share the yellow tint and differ only in the drawable.
            case 2:
                holder.statusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorYellow)));
                holder.statusIcon.setImageResource(R.drawable.ic_cuting);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.statusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorYellow)));
                holder.statusIcon.setImageResource(R.drawable.ic_error);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;

            case 3:
                // Code 3, like -1, 1 and 2, makes the icon visible again after a code 0 row may
                // have hidden it.
                holder.statusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorGreen)));
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
        }

        // The price icon's visibility is never changed here, unlike the status icon's. Only its
        // drawable and tint follow the code.
        switch (item.getPriceStatus()){
            case -1:
                holder.priceIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorRed)));
                holder.priceIcon.setImageResource(R.drawable.ic_cancel);
                break;

            case 0:
                holder.priceIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorYellow)));
                holder.priceIcon.setImageResource(R.drawable.ic_error);
                break;

            case 1:
                holder.priceIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorGreen)));
                holder.priceIcon.setImageResource(R.drawable.ic_ok);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, for reuse on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View parent;
        private final TextView invoice;
        private final TextView date;
        private final TextView buyer;
        private final TextView price;
        private final ImageView priceIcon;
        private final TextView status;
        private final ImageView statusIcon;
        private final RecyclerView recyclerView;

        ViewHolder(@NonNull View myView) {
            super(myView);
            parent = myView.findViewById(R.id.parent);
            invoice = myView.findViewById(R.id.invoice);
            date = myView.findViewById(R.id.date);
            buyer = myView.findViewById(R.id.buyer);
            price = myView.findViewById(R.id.price);
            priceIcon = myView.findViewById(R.id.price_status_icon);
            status = myView.findViewById(R.id.status);
            statusIcon = myView.findViewById(R.id.status_icon);
            recyclerView = myView.findViewById(R.id.recycler);
        }
    }

    /**
     * Works like the image adapter in MyOrderAdapter and inflates the same item layout. One
     * instance is created for each bound order row.
     */
    public static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolderIMG> {

        private final Context mContext;
        private final ArrayList<String> list;

        public ImageAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ImageAdapter.ViewHolderIMG onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageAdapter.ViewHolderIMG(LayoutInflater.from(mContext).inflate(R.layout.model_my_order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageAdapter.ViewHolderIMG holder, int position) {
            String url = list.get(position);

            // Shows the placeholder while loading and the error drawable if the URL fails. A new
            // load into the same ImageView replaces any pending request for it.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.image_loding)
                    .error(R.drawable.image_loding_error)
                    .into(holder.image);
        }

        @Override
        public int getItemCount() {
            // The strip has one cell per URL, so an empty list gives an empty strip.
            return list.size();
        }

        static class ViewHolderIMG extends RecyclerView.ViewHolder {
            private final RoundedImageView image;

            ViewHolderIMG(@NonNull View myView) {
                super(myView);

                image = myView.findViewById(R.id.image);
            }
        }
    }
}
