/*
 * Runs a three-page introduction in a ViewPager with a dots indicator. Each page is a
 * ProductTourFragment that inflates one of three layouts. CrossfadePageTransformer cancels the
 * pager's slide so pages fade in place while their inner views drift at their own rates. The page
 * listener swaps skip and next for done on the last page. Skip and done both start registration,
 * finish this screen and store that the first launch is over, while back steps to the previous
 * page until the first.
 */
package ir.garlania.aygh.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

public class ProductTourActivity extends AppCompatActivity {
    /**
     * The adapter's count and the listener's last-page test both read this, and getItem maps
     * positions to layouts on its own, so adding a page means changing both places.
     */
    private static final int NUM_PAGES = 3;
    private Context mContext;
    private ViewPager pager;
    private TextView skip, done;
    private ImageView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_product_tour);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;

        skip = findViewById(R.id.skip);
        skip.setOnClickListener(view -> endTutorial());
        next = findViewById(R.id.next);
        // Advances one page with animation; the listener hides next on the last page.
        next.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() + 1, true));
        done = findViewById(R.id.done);
        done.setOnClickListener(view -> endTutorial());

        // The click lambdas above read pager only when tapped, so assigning it after them is
        // enough.
        pager = findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new CrossfadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 show skip and next, and page 2 shows done instead. skip turns
                // INVISIBLE, not GONE, so it keeps its space in the layout.
                if (position < NUM_PAGES - 1) {
                    skip.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                } else if (position == NUM_PAGES - 1) {
                    skip.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        DotsIndicator dotsIndicator = findViewById(R.id.indicator);
        dotsIndicator.setViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // Removes the anonymous listener, which holds the skip, next and done views.
            pager.clearOnPageChangeListeners();
        }
    }

    /**
     * The first-launch flag is written after finish(), and the registration screen opens with a
     * fade instead of the default transition.
     */
    private void endTutorial() {
        startActivity(new Intent(ProductTourActivity.this, RegisterActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
        new SharedPreferences(mContext).setFirstLunch(false);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the tour only from the first page; on any other page it steps back one page.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int res;
            // Positions 0 and 1 get their own layouts, and any other position, here only 2, gets
            // the third.
            switch (position) {
                case 0:
                    res = R.layout.fragment_product_tour1;
                    break;
                case 1:
                    res = R.layout.fragment_product_tour2;
                    break;
                default:
                    res = R.layout.fragment_product_tour3;
            }
            return ProductTourFragment.newInstance(res);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    private static class CrossfadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            View fragment = page.findViewById(R.id.welcome_fragment);

            // get all the required views
            View heading = page.findViewById(R.id.heading);
            View content = page.findViewById(R.id.content);

            View product_tour1_a = page.findViewById(R.id.product_tour_1_a);
            View product_tour1_b = page.findViewById(R.id.product_tour_1_b);
            View product_tour1_c = page.findViewById(R.id.product_tour_1_c);

            View product_tour2_a = page.findViewById(R.id.product_tour_2_a);
            View product_tour2_b = page.findViewById(R.id.product_tour_2_b);
            View product_tour2_c = page.findViewById(R.id.product_tour_2_c);

            View product_tour3_a = page.findViewById(R.id.product_tour_3_a);
            View product_tour3_b = page.findViewById(R.id.product_tour_3_b);

            // position is the page's offset from the centre: 0 when fully shown and -1 or 1 when
            // one page width away. With width 1000 and position 0.5, the page is shifted by -500,
            // the fragment's alpha is 0.5, heading and content get +500, and product_tour1_a gets
            // 1000 / 1.2 × 0.5 ≈ 417. A smaller divisor moves a view farther, so each view drifts
            // at its own rate.
            if (-1 < position && position < 1) {
                page.setTranslationX(pageWidth * -position);
            }

            // findViewById returns null for views absent from this page's layout, and each null
            // check lets one transformer serve all three layouts.
            if (fragment != null) {
                fragment.setAlpha(1 - Math.abs(position));
            }
            // fade in/out every page (all attributes)
            if (heading != null) {
                // Counteract the default slide transition
                heading.setTranslationX(pageWidth * position);

                // but Hide the outgoing page after you move it (fade it out)
                heading.setAlpha(1 - Math.abs(position));
            }
            if (content != null) {
                // Counteract the default slide transition
                content.setTranslationX(pageWidth * position);

                // but Hide the outgoing page after you move it (fade it out)
                content.setAlpha(1 - Math.abs(position));
            }

            if (product_tour1_a != null) {
                product_tour1_a.setTranslationX((pageWidth / 1.2f) * position);
            }
            if (product_tour1_b != null) {
                product_tour1_b.setTranslationX((pageWidth / 1.5f) * position);
            }
            if (product_tour1_c != null) {
                product_tour1_c.setTranslationX((pageWidth / 1.7f) * position);
            }

            if (product_tour2_a != null) {
                product_tour2_a.setTranslationX((pageWidth / 2f) * position);
            }
            if (product_tour2_b != null) {
                product_tour2_b.setTranslationX((pageWidth / 2.5f) * position);
            }
            if (product_tour2_c != null) {
                product_tour2_c.setTranslationX((pageWidth / 3f) * position);
            }

            if (product_tour3_a != null) {
                product_tour3_a.setTranslationX((pageWidth / 2f) * position);
            }
            if (product_tour3_b != null) {
                product_tour3_b.setTranslationX((pageWidth / 1.3f) * position);
            }
        }
    }

    public static class ProductTourFragment extends Fragment {
        /**
         * Key under which newInstance stores the layout in the fragment's arguments.
         */
        private static final String LAYOUT_ID = "layoutid";

        /**
         * Passes the layout through the arguments Bundle, which the framework keeps when it
         * recreates the fragment, instead of through a constructor.
         */
        static ProductTourFragment newInstance(int layoutResId) {
            ProductTourFragment pane = new ProductTourFragment();
            Bundle args = new Bundle();
            args.putInt(LAYOUT_ID, layoutResId);
            pane.setArguments(args);
            return pane;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // -1 is the fallback when no layout was stored. attachToRoot is false because the
            // pager attaches the returned view itself.
            int layoutId = getArguments().getInt(LAYOUT_ID, -1);
            return inflater.inflate(layoutId, container, false);
        }
    }
}
