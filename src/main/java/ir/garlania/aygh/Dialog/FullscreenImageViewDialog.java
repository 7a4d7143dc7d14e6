/*
 * Shows a list of image URLs as full-screen pages in a Slider, with an IndefinitePagerIndicator
 * attached to follow the current page. Each page is inflated on demand by SliderAdapter, which has
 * Picasso load one URL into it. Autoplay is turned off, and the dialog can be cancelled with the
 * back key.
 */
package ir.garlania.aygh.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.CustomLibrary.Slider;

import java.util.ArrayList;

public class FullscreenImageViewDialog extends Dialog {

    private final ArrayList<String> urlList;
    private Context mContext;

    public FullscreenImageViewDialog(Context context, ArrayList<String> url) {
        super(context, android.R.style.Theme_Material_Light_NoActionBar_TranslucentDecor);
        mContext = context;
        urlList = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fullscreen_image);
        // Replaces the constructor's context with the dialog's own themed context, which the
        // adapter then uses to inflate pages.
        mContext = getContext();

        Slider mSlider;
        IndefinitePagerIndicator mSliderList;
        mSlider = findViewById(R.id.slider);
        mSlider.setPadding(0, 0, 0, 0);
        SliderAdapter mSliderAdapter = new SliderAdapter(mContext, urlList);
        mSlider.setAdapter(mSliderAdapter);
        // With two or more URLs the pager opens on the second image (index 1), e.g. 3 URLs open on
        // page 1 of 0 to 2. A single URL stays on page 0.
        if (urlList.size() > 1) {
            mSlider.setCurrentItem(1, true);
        }
        mSliderList = findViewById(R.id.indicator);
        mSliderList.attachToViewPager(mSlider);
        mSlider.autoPlay(false);

        setCancelable(true);
    }

    /**
     * Creates one page view per position and adds it to the container, using the view itself as
     * the page key. destroyItem removes that same view, and isViewFromObject matches a view to its
     * key by equality.
     */
    public static class SliderAdapter extends PagerAdapter {

        private final Context mContext;
        private final ArrayList<String> list;

        SliderAdapter(Context context, ArrayList<String> urlList) {
            mContext = context;
            list = urlList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The pager asks only for positions below getCount, so list.get stays in range.
            String item = list.get(position);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.model_fullscrean_image, container, false);
            ImageView mPhotoImageView;
            mPhotoImageView = view.findViewById(R.id.photo);
            // A placeholder shows while the image loads, and an error drawable replaces it if
            // loading fails.
            Picasso.get()
                    .load(item)
                    .placeholder(R.drawable.image_loding)
                    .error(R.drawable.image_loding_error)
                    .into(mPhotoImageView);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
