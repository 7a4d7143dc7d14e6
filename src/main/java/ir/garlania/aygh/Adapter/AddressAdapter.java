/*
 * Fills one address card per AddressModel with province, city, street address, phone, landline and
 * postal code. Rows have no click handling; binding only copies model fields into the views that
 * the ViewHolder found once. A null postal code clears the code and shows a warning view in its
 * place.
 */
package ir.garlania.aygh.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Model.AddressModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{

    private final Context mContext;
    private final ArrayList<AddressModel> list;

    public AddressAdapter(Context context, ArrayList<AddressModel> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_addres, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressAdapter.ViewHolder holder,int position){
        AddressModel model = list.get(position);

        holder.province.setText(model.getProvince());
        holder.city.setText(model.getCity());
        holder.address.setText(model.getAddress());
        holder.phone.setText(model.getPhone());
        holder.tel.setText(model.getTel());

        // Both branches set the code text and the warning visibility. A recycled holder therefore
        // never keeps the code or the warning of the address it showed before, e.g. a row without
        // a code bound after one with a code shows an empty code and the warning.
        if (model.getPostalCode() != null){
            holder.postalCode.setText(model.getPostalCode());
            holder.postalWarning.setVisibility(View.GONE);
        } else {
            holder.postalCode.setText(null);
            holder.postalWarning.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds each row's views once when the holder is created, so each bind only sets text and
     * visibility.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView city,address,phone,tel,postalCode,province;
        private final View postalWarning;

        ViewHolder(View myView){
            super(myView);

            province=myView.findViewById(R.id.province);
            city=myView.findViewById(R.id.city);
            address=myView.findViewById(R.id.address);
            phone=myView.findViewById(R.id.phone);
            tel=myView.findViewById(R.id.tel);
            postalCode=myView.findViewById(R.id.postal_code);
            postalWarning=myView.findViewById(R.id.postal_code_warning);
        }
    }
}
