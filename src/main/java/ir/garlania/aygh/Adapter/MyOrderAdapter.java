/*
 * Fills a list of a user's orders. Each row shows the invoice, date, formatted price and status
 * text, plus a horizontal strip of product images fed by the nested ImageAdapter. The state passed
 * to the constructor holds for the whole list: getItemViewType returns it for every position, so
 * onCreateViewHolder picks the payment-waiting layout for all rows or for none, and
 * onBindViewHolder uses it to color the status. Only in the payment-waiting state does binding
 * start a countdown and wire the pay and cancel buttons. Cancel goes through the listener given to
 * itemCancelListener, and tapping a row opens the order detail screen for its invoice.
 */
package ir.garlania.aygh.Adapter;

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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.asp.fliptimerviewlibrary.CountDownClock;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.MyOrderDetailsActivity;
import ir.garlania.aygh.Activity.PaymentActivity;
import ir.garlania.aygh.Model.MyOrderModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    /**
     * Receives the invoice of the row whose cancel button was tapped. It stays null until
     * itemCancelListener is called.
     */
    private MyOrderAdapter.OnItemCancelListener onItemCancelListener;

    private final Context mContext;
    private final ArrayList<MyOrderModel.MyOrder> list;
    /**
     * One of the MyOrderActivity state constants. It is fixed for the adapter's life and shared by
     * every row, so one adapter shows orders of a single state.
     */
    private final int state ;

    public MyOrderAdapter(Context context, ArrayList<MyOrderModel.MyOrder> list, int state) {
        this.mContext = context;
        this.list = list;
        this.state = state ;
    }

    @NonNull
    @Override
    public MyOrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Binding touches pay, cancel and countDownClock only when the state is WAIT_FOR_PAYMENT,
        // so only that layout has to supply those views.
        if (viewType != MyOrderActivity.WAIT_FOR_PAYMENT) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_my_order, parent, false));
        }else
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_my_order_wait_payment, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyOrderModel.MyOrder order = list.get(position);

        holder.invoice.setText(order.getInvoice());
        holder.date.setText(order.getDate());
        holder.price.setText(Utils.numberFormat(order.getPrice()));
        holder.status.setText(order.getStatus());

        // A new one-row horizontal layout manager and image adapter are made on every bind, so a
        // reused holder shows this order's images and not the previous order's.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        MyOrderAdapter.ImageAdapter imageAdapter = new MyOrderAdapter.ImageAdapter(mContext, order.getImage());
        holder.recyclerView.setAdapter(imageAdapter);

        // The lambda captures this order and replaces whatever listener an earlier bind left on
        // the reused holder.
        holder.parent.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MyOrderDetailsActivity.class);
            intent.putExtra("INVOICE", order.getInvoice());
            mContext.startActivity(intent);
        });

        // Status color per order state
        switch (state){

            // The default label sits between the cases but still runs only when no case matches.
            // For example, CANCELED gives red, PAID_IN_PROGRESS gives yellow, and any other state
            // gives green.
            case MyOrderActivity.CANCELED: holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                break;

            default:
                holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                break;

            case MyOrderActivity.PAID_IN_PROGRESS:
                holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                break;

            case MyOrderActivity.WAIT_FOR_PAYMENT:
                // A recycled holder may come from an order whose time ran out.
                holder.pay.setEnabled(true);
                // order.getTimer() is passed straight to the clock. When the countdown ends, the
                // callback below disables this holder's pay button.
                holder.countDownClock.startCountDown(order.getTimer());
                holder.countDownClock.setCustomTypeface(ResourcesCompat.getFont(mContext, R.font.shabnam_bold));
                holder.countDownClock.setCountdownListener(new CountDownClock.CountdownCallBack() {
                    @Override
                    public void countdownFinished() {
                        holder.pay.setEnabled(false);
                    }

                    @Override
                    public void countdownAboutToFinish() {

                    }
                });
                
                // Online orders label the button as payment and other orders as saving a receipt,
                // but both open PaymentActivity with the invoice.
                holder.pay.setText(mContext.getString(order.isOnline() ? R.string.payment : R.string.save_receipt));
                holder.pay.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, PaymentActivity.class);
                    intent.putExtra("INVOICE", order.getInvoice());
                    mContext.startActivity(intent);
                });

                // Only hands the invoice to the listener, which acts on it. The field is used
                // without a null check, so itemCancelListener must have been called before a
                // cancel is tapped.
                holder.cancel.setOnClickListener(view -> onItemCancelListener.onItemClick(order.getInvoice()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same value is returned for every position, so this adapter only ever has one view
        // type.
        return state;
    }

    public void itemCancelListener(MyOrderAdapter.OnItemCancelListener onItemClick) {
        this.onItemCancelListener = onItemClick;
    }

    public interface OnItemCancelListener {
        void onItemClick(String invoice);
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding can reuse them
     * without searching again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private final View parent;
        private final TextView date;
        private final TextView price;
        private final TextView status;
        private final TextView invoice;
        private final TextView pay;
        private final TextView cancel;
        private final RecyclerView recyclerView;
        private final CountDownClock countDownClock;

        ViewHolder(@NonNull View myView) {
            super(myView);
            parent = myView.findViewById(R.id.parent);
            date = myView.findViewById(R.id.date);
            price = myView.findViewById(R.id.price);
            status = myView.findViewById(R.id.status);
            invoice = myView.findViewById(R.id.invoice);
            pay = myView.findViewById(R.id.pay);
            cancel = myView.findViewById(R.id.cancel);
            recyclerView = myView.findViewById(R.id.recycler);
            countDownClock = myView.findViewById(R.id.timerProgramCountdown);
        }
    }

    /**
     * Binds one image URL per cell. PanelOrderAdapter keeps its own copy of this class, which
     * inflates the same item layout.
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

            // Picasso shows the placeholder while the image loads and the error drawable if
            // loading fails. A new load into the same ImageView replaces any pending one, so a
            // reused cell ends up with this URL's image.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.image_loding)
                    .error(R.drawable.image_loding_error)
                    .into(holder.image);
        }

        @Override
        public int getItemCount() {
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
