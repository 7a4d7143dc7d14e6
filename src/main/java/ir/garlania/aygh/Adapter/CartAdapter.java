/*
 * Lists cart rows from the local database, each with photo, product and model name, amount, unit
 * and formatted total price. Tapping a row opens ProductActivity with the product id under "ID".
 * Tapping the remove control deletes the row from the database, removes it from the shown list,
 * redraws and shows a yellow banner naming the removed product. The adapter edits the same list
 * object it received, so the caller sees removals too. The context must be an Activity, because
 * the banner casts it to one.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder>{

    private final Context mContext;
    private final List<Cart> list;

    public CartAdapter(Context context, List<Cart> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_cart, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CartAdapter.ViewHolder holder, int position){
        Cart cart = list.get(position);

        String photoUrl = cart.photoUrl;
        // Picasso shows the loading image until the photo arrives and the error image if loading
        // fails.
        Picasso.get().load(photoUrl).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(holder.photo);

        // Product and model are joined by tab, dash, tab, e.g. "A" and "B" show as "A\t-\tB".
        holder.name.setText(cart.product + "\t-\t" + cart.productModel);
        holder.amount.setText(cart.amountText);
        holder.unit.setText(cart.unit);
        // numberFormat takes text here, so the numeric total is first turned into a string.
        holder.priceTotal.setText(Utils.numberFormat(String.valueOf(cart.priceTotal)));

        holder.parent.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ProductActivity.class);
            intent.putExtra("ID",cart.productId);
            mContext.startActivity(intent);
        });

        holder.remove.setOnClickListener(view -> {
            // The lambda holds the Cart object, not its position. Both the database delete and
            // list.remove(Object) act on that object, so the right row goes even after earlier
            // removals have shifted positions.
            StaticConfig.bpiDatabase.cartDAO().deleteCartItem(cart);
            list.remove(cart);
            // Redraws every row, since all rows after the removed one change position.
            notifyDataSetChanged();

            // The message resource receives product and model as its two format arguments.
            Alerter.create((Activity) mContext)
                    .setText(mContext.getString(R.string.remove_cart_success,cart.product,cart.productModel))
                    .setBackgroundColorRes(R.color.colorYellow)
                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                    .setIcon(R.drawable.ic_delete)
                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                    .show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name,amount,unit,priceTotal;
        private final RoundedImageView photo;
        private final View parent,remove;

        ViewHolder(View myView){
            super(myView);

            parent=myView.findViewById(R.id.parent);
            photo=myView.findViewById(R.id.photo);
            name=myView.findViewById(R.id.name);
            amount=myView.findViewById(R.id.amount);
            unit=myView.findViewById(R.id.unit);
            priceTotal=myView.findViewById(R.id.price_total);
            remove=myView.findViewById(R.id.remove);
        }
    }
}
