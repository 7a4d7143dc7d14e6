/*
 * Shows product variants as cards with a photo and model name, graying out products marked absent,
 * and decides what a tap does. Tapping the card or the photo runs the same checks in order. A
 * pending unpaid order (isWaitPay) blocks with a yellow alert, and an absent product gets a red
 * alert. Otherwise a clickable adapter opens AddToCartDialog with the product id, name and first
 * photo, and a non-clickable one shows another red alert. A long press on the photo opens all
 * product photos in FullscreenImageViewDialog, and the context must be an Activity because every
 * alert casts it.
 */
package ir.garlania.aygh.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.astritveliu.boom.Boom;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Dialog.AddToCartDialog;
import ir.garlania.aygh.Dialog.FullscreenImageViewDialog;
import ir.garlania.aygh.Model.ProductModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

public class SubProductAdapter extends RecyclerView.Adapter<SubProductAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ProductModel> list;
    /**
     * clickable and isWaitPay are set only in the constructor, so every row gets the same answer
     * to those two checks.
     */
    private boolean clickable;
    private final boolean isWaitPay;

    public SubProductAdapter(Context mContext, ArrayList<ProductModel> list, boolean clickable, boolean isWaitPay) {
        this.mContext = mContext;
        this.list = list;
        this.clickable = clickable;
        this.isWaitPay = isWaitPay;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_sub_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ProductModel model = list.get(position);

        // Only the first photo is shown, so each product's photo list must be non-empty; get(0)
        // throws IndexOutOfBoundsException otherwise, here and when AddToCartDialog is opened.
        Picasso.get().load(model.getPhotoUrl().get(0))
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(holder.photo);

        holder.name.setText(model.getModelName());

        // Saturation 0 turns the photo grayscale for absent products. The else branch clears the
        // filter and hides the badge, because a recycled holder may still carry both from an
        // absent product bound earlier.
        if (model.isAbsent()) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.photo.setColorFilter(filter);
            holder.absentImg.setVisibility(View.VISIBLE);
        } else {
            holder.photo.setColorFilter(null);
            holder.absentImg.setVisibility(View.GONE);
        }

        // The order of the checks matters: a pending unpaid order wins even for absent products,
        // and absence wins over clickable, so an absent product never opens AddToCartDialog.
        holder.parent.setOnClickListener(v -> {
            if (isWaitPay)
                Alerter.create((Activity) mContext)
                        .setText("شما در حال حاضر یک سفارش پرداخت نشده دارید؛ لطفا ابتد این سفارش را تکمیل کنید.")
                        .setBackgroundColorRes(R.color.colorYellow)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
            else if (model.isAbsent())
                Alerter.create((Activity) mContext)
                        .setText("این محصول در حال حاضر موجود نمی باشد.")
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
            else if (clickable)
                new AddToCartDialog(mContext, model.getId(), model.getModelName(), model.getPhotoUrl().get(0)).show();
            else
                Alerter.create((Activity) mContext)
                        .setText("خرید این محصول برای اکانت شما غیر فعال است.")
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
        });

        // This is the same decision chain as the card click, repeated because the photo has its
        // own click listener and so handles its own taps instead of the card; a change to one
        // chain must be made to the other.
        holder.photo.setOnClickListener(v -> {
            if (isWaitPay)
                Alerter.create((Activity) mContext)
                        .setText("شما در حال حاضر یک سفارش پرداخت نشده دارید؛ لطفا ابتد این سفارش را تکمیل کنید.")
                        .setBackgroundColorRes(R.color.colorYellow)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
            else if (model.isAbsent())
                Alerter.create((Activity) mContext)
                        .setText("این محصول در حال حاضر موجود نمی باشد.")
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
            else if (clickable)
                new AddToCartDialog(mContext, model.getId(), model.getModelName(), model.getPhotoUrl().get(0)).show();
            else
                Alerter.create((Activity) mContext)
                        .setText("خرید این محصول برای اکانت شما غیر فعال است.")
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
        });

        // Returning true consumes the long press, so the short-click handler above does not also
        // fire; the dialog receives the whole photo list, not just the first photo.
        holder.photo.setOnLongClickListener(v -> {
            new FullscreenImageViewDialog(mContext, model.getPhotoUrl()).show();
            return true;
        });

        new Boom(holder.parent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView photo;
        private final TextView name;
        private final View parent;
        private final ImageView absentImg;

        ViewHolder(View myView) {
            super(myView);
            name = myView.findViewById(R.id.name);
            photo = myView.findViewById(R.id.photo);
            absentImg = myView.findViewById(R.id.absent);
            parent = myView.findViewById(R.id.parent);

            // Selecting the name TextView lets a marquee ellipsize scroll long model names, if the
            // layout sets one.
            this.name.setSelected(true);
        }
    }
}
