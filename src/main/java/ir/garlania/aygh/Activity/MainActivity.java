/*
 * Runs the main screen: a bottom bar of four tabs swaps fragments in one container. The first home
 * fragment is the root and never goes on the back stack; every other tab is pushed under the OTHER
 * name. A back-stack listener added per switch returns to home and resets the bar once back undoes
 * that switch. Other screens switch tabs through the static setSelectedTab, which can also pass an
 * id for the category tab.
 */
package ir.garlania.aygh.Activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.irfaan008.irbottomnavigation.SpaceOnLongClickListener;

import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Fragment.FragmentAccount;
import ir.garlania.aygh.Fragment.FragmentCart;
import ir.garlania.aygh.Fragment.FragmentHome;
import ir.garlania.aygh.Fragment.FragmentProductAndCategory;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

public class MainActivity extends AppCompatActivity {

    /**
     * Back-stack name shared by all non-home tabs, so one inclusive pop clears them together.
     */
    private final String FRAGMENT_OTHER = "OTHER";
    private final String FRAGMENT_HOME = "HOME";

    /**
     * Static so setSelectedTab can reach the bar; it holds the view set by the most recent
     * onCreate.
     */
    public static SpaceNavigationView spaceNavigationView;
    /**
     * Kept after use: once set, each later visit to the category tab opens with this id until
     * another call replaces it.
     */
    private static String selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Sets StaticConfig.bpiDatabase before any fragment of this screen is created.
        initDatabase();

        spaceNavigationView = (SpaceNavigationView) findViewById(R.id.space);
        spaceNavigationView.setFont(ResourcesCompat.getFont(this, R.font.iran_sans_bold));
        spaceNavigationView.showIconOnly();
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.drawable.ic_home));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.category), R.drawable.ic_search));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.cart), R.drawable.ic_shpping_cart2));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.profile), R.drawable.ic_user));
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Toast.makeText(MainActivity.this, "به زودی...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                setFragment(itemIndex);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        spaceNavigationView.setSpaceOnLongClickListener(new SpaceOnLongClickListener() {
            @Override
            public void onCentreButtonLongClick() {
                Toast.makeText(MainActivity.this, "دیوار", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemLongClick(int itemIndex, String itemName) {
                Toast.makeText(MainActivity.this, itemName, Toast.LENGTH_SHORT).show();
            }
        });

        // Tag differs from FRAGMENT_HOME so the home fragment is actually shown on start
        viewFragment(FragmentHome.newInstance(), "FRAGMENT_HOME");
    }

    private void initDatabase() {
        StaticConfig.bpiDatabase = BPIDatabase.getInstance(this);
    }

    /**
     * Maps tab index to fragment: 1 is category (with the stored id if one was set), 2 is cart, 3
     * is profile; 0 and any other index show home.
     */
    private void setFragment(int position) {
        switch (position) {
            case 1:
                if (selectedId == null)
                    viewFragment(FragmentProductAndCategory.newInstance(), FRAGMENT_OTHER);
                else
                    viewFragment(FragmentProductAndCategory.newInstance(selectedId), FRAGMENT_OTHER);
                break;
            case 2:
                viewFragment(FragmentCart.newInstance(), FRAGMENT_OTHER);
                break;
            case 3:
                viewFragment(FragmentAccount.newInstance(), FRAGMENT_OTHER);
                break;
            case 0:
            default:
                viewFragment(FragmentHome.newInstance(), FRAGMENT_HOME);
        }
    }

    /**
     * Must run after onCreate has set spaceNavigationView. The id is stored first so that, if
     * changing the item leads to setFragment(1), the category fragment is built with it.
     */
    public static void setSelectedTab(int position, String id) {
        selectedId = id;
        spaceNavigationView.changeCurrentItem(position);
    }

    private void viewFragment(Fragment fragment, String name) {
        FragmentManager manager = getSupportFragmentManager();
        // count is the depth before this switch; the listener acts once the stack falls back to
        // that depth or lower, which happens when back undoes this switch.
        final int count = manager.getBackStackEntryCount();
        final FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (manager.getBackStackEntryCount() <= count) {
                    // An inclusive pop by name removes the stacked OTHER entries down to home.
                    // Example: start at depth 0, open category (count 0, depth 1), then cart
                    // (count 1, depth 2). Back drops the depth to 1, so the cart listener pops the
                    // rest to 0 and selects item 0. The category listener then also sees 0 <= 0
                    // and removes itself.
                    manager.popBackStack(FRAGMENT_OTHER, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    manager.removeOnBackStackChangedListener(this);
                    spaceNavigationView.changeCurrentItem(0);
                }
            }
        };

        manager.addOnBackStackChangedListener(listener);

        // Home pushes nothing and the new fragment is not used. The listener is removed straight
        // away, before the asynchronous pop can run, and the pop returns to the root home
        // fragment.
        if (name.equals(FRAGMENT_HOME)) {
            if (manager.getBackStackEntryCount() <= count) {
                manager.popBackStack(FRAGMENT_OTHER, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                manager.removeOnBackStackChangedListener(listener);
            }

        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.fragment, fragment);
            if(name.equals(FRAGMENT_OTHER))
                transaction.addToBackStack(name);
            transaction.commit();
        }
    }

}
