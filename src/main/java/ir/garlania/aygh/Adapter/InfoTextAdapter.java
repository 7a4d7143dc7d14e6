/*
 * Shows title-and-value rows and picks how to present each value from the model's flags. The flags
 * are checked in the order price, phone, card, plain. A price is number-formatted with a toman
 * icon. A phone number is formatted, and tapping the whole row opens the dialer. A card number is
 * formatted, and its icon copies the raw number to the clipboard. Other text is shown as is with
 * no icon. Both listeners are cleared at the start of each bind, so only the current row's kind
 * keeps one.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.InfoRecyclerModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class InfoTextAdapter extends RecyclerView.Adapter<InfoTextAdapter.ViewHolder>{

    private final Context mContext;
    private final ArrayList<InfoRecyclerModel> list;

    public InfoTextAdapter(Context context, ArrayList<InfoRecyclerModel> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public InfoTextAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.model_details,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoTextAdapter.ViewHolder holder, int position){
        InfoRecyclerModel model = list.get(position);
        // A recycled holder may carry the listeners of a phone or card row.
        holder.parent.setOnClickListener(null);
        holder.icon.setOnClickListener(null);
        // Rows with a null title or text show nothing, even in a recycled holder.
        if (model.getText() !=null && model.getTitle() != null){
            holder.title.setText(model.getTitle());

            // Only the first matching flag counts, so a model marked both price and phone shows as
            // a price with no dial action.
            if (model.isPrice()){
                // Price, phone and card values are forced left-to-right, so digits and separators
                // keep their order inside right-to-left text.
                holder.text.setTextDirection(View.TEXT_DIRECTION_LTR);
                holder.text.setText(Utils.numberFormat(model.getText()));
                holder.icon.setImageResource(R.drawable.ic_toman);
                holder.icon.setVisibility(View.VISIBLE);
            } else if (model.isPhone()){
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call. The tel URI uses the raw text, not the formatted version shown.
                holder.parent.setOnClickListener(v -> mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", model.getText(), null))));
                holder.text.setText(Utils.formatPhoneNumber(model.getText()));
                holder.text.setTextDirection(View.TEXT_DIRECTION_LTR);
                holder.icon.setImageResource(R.drawable.ic_phone);
                holder.icon.setVisibility(View.VISIBLE);
            }else if (model.isCard()){
                holder.text.setTextDirection(View.TEXT_DIRECTION_LTR);
                // formatCard changes only the displayed text; the copy action below uses the
                // unformatted number.
                holder.text.setText(Utils.formatCard(model.getText()));
                holder.icon.setImageResource(R.drawable.ic_copy);
                holder.icon.setVisibility(View.VISIBLE);
                // The copy listener sits on the icon, not on the row, so tapping elsewhere on a
                // card row does nothing.
                holder.icon.setOnClickListener(v -> {
                    if (model.getText() != null){
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("کپی شماره کارت",model.getText());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(mContext, "شماره کارت کپی شد", Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                // Hiding the icon here stops a recycled price, phone or card row from leaving its
                // icon showing on a plain row.
                holder.text.setText(model.getText());
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.title.setText(null);
            holder.text.setText(null);
            holder.icon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return  list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title,text;
        private final ImageView icon;
        private final View parent;

        ViewHolder(View myView){
            super(myView);
            parent=myView.findViewById(R.id.parent);
            title=myView.findViewById(R.id.title);
            text=myView.findViewById(R.id.text);
            icon=myView.findViewById(R.id.icon);
            // The value text is selected once at creation so a marquee-ellipsized value can
            // scroll.
            text.setSelected(true);
        }
    }
}
