/*
 * Shows subcategories as image-and-name cards with single selection and reports the chosen
 * subcategory id to a listener. mSelectedItem holds the selected position. Binding highlights that
 * row, a click on another row reports its id and rebinds the old and new rows, and restart clears
 * the selection. A one-item list selects itself during binding, so the listener must be registered
 * before binding.
 */
package ir.garlania.aygh.Adapter;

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

import ir.garlania.aygh.Model.CategoryModel;
import ir.garlania.aygh.R;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<CategoryModel> list;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * -1 means no selection; no adapter position ever equals it.
     */
    private int mSelectedItem = -1;

    public SubCategoryAdapter(Context mContext, ArrayList<CategoryModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.model_category_sub, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CategoryModel model = list.get(position);

        // With a single item the row is selected and its id reported on every bind, not only the
        // first, so the listener can receive the same id more than once.
        if (list.size() == 1) {
            holder.parent.setSelected(true);
            onItemClickListener.onItemClick(model.getId());
            mSelectedItem = position;
        } else
            holder.parent.setSelected(position == mSelectedItem);

        holder.name.setText(model.getName());

        Picasso.get().load(model.getPhotoUrl())
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(holder.photo);

        // A click on the already selected row does nothing. Otherwise the listener is called
        // first, then the previous and the new row are rebound so their selected state flips.
        holder.parent.setOnClickListener(v -> {
            if (position != mSelectedItem) {// mSelectedItem is a field in your adapter
                onItemClickListener.onItemClick(model.getId());
                notifyItemChanged(mSelectedItem);
                notifyItemChanged(position);
                mSelectedItem = position;
            }
        });

        new Boom(holder.parent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Resets the selection and rebinds all rows so none stays highlighted; with a one-item list,
     * the rebind selects and reports that item again.
     */
    public void restart() {
        this.mSelectedItem = -1;
        notifyDataSetChanged();
    }

    public void itemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView photo;
        private final TextView name;
        private final View parent;

        ViewHolder(View myView) {
            super(myView);
            name = myView.findViewById(R.id.name);
            photo = myView.findViewById(R.id.photo);
            parent = myView.findViewById(R.id.parent);

            // Selecting the name TextView is what lets a marquee ellipsize scroll, if the layout
            // sets one.
            name.setSelected(true);
        }
    }
}
