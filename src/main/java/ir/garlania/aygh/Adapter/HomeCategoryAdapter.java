/*
 * Shows home-page categories as tiles with a name and a photo loaded by Picasso. Tapping a tile
 * passes tab index 1 and the category id to MainActivity.setSelectedTab, a static call, so no new
 * screen is started from here. Each tile view is also handed to the Boom library.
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

import com.astritveliu.boom.Boom;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Model.HomeRequestModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder>{

    private final Context mContext;
    private final ArrayList<HomeRequestModel.Category> list;

    public HomeCategoryAdapter(Context context,ArrayList<HomeRequestModel.Category> list) {
        mContext = context;
        this.list = list;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.model_category_home, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,int position){
        HomeRequestModel.Category model = list.get(position);

        holder.name.setText(model.getName());
        // Picasso shows the loading image while fetching and the error image if the URL fails.
        Picasso.get()
                .load(model.getPhotoUrl())
                .placeholder(R.drawable.image_loding).
                error(R.drawable.image_loding_error)
                .into(holder.photo);

        holder.parent.setOnClickListener(v -> MainActivity.setSelectedTab(1,model.getId()));
        // A new Boom is created on every bind, so a recycled tile is handed to Boom again each
        // time it is bound.
        new Boom(holder.parent);
    }

    @Override
    public int getItemCount() {
        return  list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final RoundedImageView photo;
        private final View parent;

        ViewHolder(View myView){
            super(myView);
            name=myView.findViewById(R.id.name);
            photo=myView.findViewById(R.id.photo);
            parent=myView.findViewById(R.id.parent);
            // Android scrolls a marquee-ellipsized TextView only while it is selected, so the name
            // is selected once here rather than on every bind.
            name.setSelected(true);
        }
    }
}
