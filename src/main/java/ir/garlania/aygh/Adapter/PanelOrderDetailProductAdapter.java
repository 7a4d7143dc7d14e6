package ir.garlania.aygh.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Model.PanelOrderDetailsModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The products of an order in the panel. Rows show the same data as MyOrderDetailProductAdapter,
 * and a product not yet marked ready or cancelled also gets two buttons that set its status on the
 * server. After a successful change the listener is called, and the caller reloads the order.
 * mContext is cast to Activity for Alerter, so it must be the hosting activity.
 */
public class PanelOrderDetailProductAdapter extends RecyclerView.Adapter<PanelOrderDetailProductAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<PanelOrderDetailsModel.Item> list;
    private final String mUserId;
    private final ApiService mService;
    private OnItemClickListener onItemClickListener;

    public PanelOrderDetailProductAdapter(Context context, ArrayList<PanelOrderDetailsModel.Item> list) {
        mContext = context;
        this.list = list;
        mUserId = new SharedPreferences(mContext).getUserId();
        mService = StaticConfig.getApiService();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_panel_order_detail_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PanelOrderDetailsModel.Item model = list.get(position);

        Picasso.get()
                .load(model.getImage())
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(holder.photo);

        holder.name.setText(model.getName());
        holder.amount.setText(model.getAmount());
        holder.unit.setText(model.getUnit());
        holder.priceTotal.setText(Utils.numberFormat(model.getPrice()));

        // "0" shows cancelled and "1" shows ready, as in MyOrderDetailProductAdapter. Any other
        // value means the product is still open, so the badge is hidden and the buttons shown.
        // statusAccepted must not be null, or the switch throws.
        switch (model.getStatusAccepted()) {
            case "0": {
                holder.statusAccepted.setText("لغو شده");
                holder.statusAcceptedIcon.setImageResource(R.drawable.ic_cancel);
                holder.statusAcceptedLayout.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.GONE);
                break;
            }
            case "1": {
                holder.statusAccepted.setText("آماده شده");
                holder.statusAcceptedIcon.setImageResource(R.drawable.ic_ok);
                holder.statusAcceptedLayout.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                holder.statusAcceptedLayout.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        if (model.getDetail() != null && !model.getDetail().equals("")) {
            holder.detail.setText(model.getDetail());
            holder.detailLayout.setVisibility(View.VISIBLE);
        } else
            holder.detailLayout.setVisibility(View.GONE);

        // STATUS "1" marks the product ready and "0" cancels it. No note is written here, so
        // DETAIL goes out empty, as in the activity's next-status call.
        holder.accept.setOnClickListener(v -> requestStatus(model.getId(), "1", ""));
        holder.cancel.setOnClickListener(v -> requestStatus(model.getId(), "0", ""));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Success is a body code of 200, as for the panel's next-status call. The listener is then
     * called; on any failure an error is shown and nothing is reloaded.
     */
    private void requestStatus(String id, String status, String detail) {
        mService.panelOrderStatusItem(mUserId, id, status, detail).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel model = response.body();
                // A null body covers non-2xx HTTP responses and empty replies: shown as a failure.
                if (model == null) {
                    onFailure(call, null);
                } else if (model.getCode() != 200) {
                    Alerter.create((Activity) mContext)
                            .setTitle(mContext.getString(R.string.error))
                            .setText(model.getMessage())
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();
                } else {
                    onItemClickListener.onItemClick();

                    Alerter.create((Activity) mContext)
                            .setText(model.getMessage())
                            .setBackgroundColorRes(R.color.colorGreen)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_verified)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Alerter.create((Activity) mContext)
                        .setTitle(mContext.getString(R.string.error))
                        .setText(mContext.getString(R.string.server_off))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
            }
        });
    }

    public void itemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView photo;
        private final TextView name;
        private final TextView amount;
        private final TextView unit;
        private final TextView priceTotal;
        private final TextView detail;
        private final TextView statusAccepted;
        private final View detailLayout;
        private final View statusAcceptedLayout;
        private final View actionLayout;
        private final View accept;
        private final View cancel;
        private final ImageView statusAcceptedIcon;

        ViewHolder(@NonNull View myView) {
            super(myView);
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
            actionLayout = myView.findViewById(R.id.action_layout);
            accept = myView.findViewById(R.id.accept);
            cancel = myView.findViewById(R.id.cancel);
        }
    }
}
