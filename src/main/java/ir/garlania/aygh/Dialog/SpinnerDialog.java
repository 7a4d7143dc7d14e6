/*
 * A searchable list picker built on the platform AlertDialog. showSpinerDialog inflates the
 * layout, binds the items to an ArrayAdapter, and refilters the list as the search box text
 * changes. A tapped row's text and its index in the full item list go to the bound
 * OnSpinerItemClick, then the dialog closes. The listener is called without a null check, so
 * bindOnSpinerListener must run before the user can tap a row. The cancel and keyboard options are
 * read when the dialog is built, so they must be set before showSpinerDialog.
 */
package ir.garlania.aygh.Dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import ir.garlania.aygh.R;

import java.util.ArrayList;

public class SpinnerDialog {
    Activity context;
    String dTitle;
    String closeTitle = "Close";
    ArrayList<String> items;
    android.app.AlertDialog alertDialog;
    OnSpinerItemClick onSpinerItemClick;
    /**
     * Index of the last tapped item in the unfiltered list, kept between taps.
     */
    int pos;
    boolean cancellable = true;
    boolean showKeyboard = true;
    /**
     * Window animation resource; the constructors without a style leave it at 0.
     */
    int style;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle) {
        this.items = items;
        this.context = activity;
        this.dTitle = dialogTitle;
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle, String closeTitle) {
        this.items = items;
        this.context = activity;
        this.dTitle = dialogTitle;
        this.closeTitle = closeTitle;
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle, int style) {
        this.items = items;
        this.context = activity;
        this.dTitle = dialogTitle;
        this.style = style;
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle, int style, String closeTitle) {
        this.items = items;
        this.context = activity;
        this.dTitle = dialogTitle;
        this.style = style;
        this.closeTitle = closeTitle;
    }


    /**
     * Builds a new dialog on every call and replaces the alertDialog reference, so
     * closeSpinerDialog dismisses only the latest one.
     */
    public void showSpinerDialog() {
        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(context);

        View v = context.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        TextView closeTV = v.findViewById(R.id.close);
        TextView titleTV = v.findViewById(R.id.spinerTitle);
        closeTV.setText(closeTitle);
        titleTV.setText(dTitle);

        ListView listView = v.findViewById(R.id.list);
        EditText searchBox = v.findViewById(R.id.searchBox);
        // The search box takes focus now, and the keyboard is requested 200 ms later.
        if (isShowKeyboard()) {
            showKeyboard(searchBox);
        }
        // The adapter's filter changes which rows show but not the items list, so positions in the
        // list view may not match indexes in items.
        final ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.model_spinner, items);
        listView.setAdapter(adapter);
        adb.setView(v);
        alertDialog = adb.create();
        alertDialog.getWindow().getAttributes().windowAnimations = style;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is in the filtered list, so the index is found by matching
                // the row text against every item, ignoring case. The last match wins: with items
                // [a, B, b], tapping "b" gives 2. If nothing matches, pos keeps its previous
                // value, which starts at 0.
                TextView t = view.findViewById(R.id.text);
                //Pass the click back to the bind object
                for (int i = 0; i < items.size(); i++) {
                    if (t.getText().toString().equalsIgnoreCase(items.get(i).toString())) {
                        pos = i;
                    }
                }
                onSpinerItemClick.onClick(t.getText().toString(), pos);
                closeSpinerDialog();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs asynchronously in ArrayAdapter and updates the list when it
                // finishes.
                adapter.getFilter().filter(searchBox.getText().toString());
            }
        });
        closeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSpinerDialog();
            }
        });

        v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        closeTV.setTypeface(ResourcesCompat.getFont(context, R.font.iran_sans_bold));
        // Weight 3 with left gravity places the close label on the left of the right-to-left
        // header.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
        params.gravity = Gravity.LEFT;
        closeTV.setLayoutParams(params);
        titleTV.setTypeface(ResourcesCompat.getFont(context, R.font.iran_sans_bold));
        titleTV.setGravity(Gravity.CENTER);
        searchBox.setTypeface(ResourcesCompat.getFont(context, R.font.iran_sans_bold));

        // One flag controls both the back key and touches outside the dialog.
        alertDialog.setCancelable(isCancellable());
        alertDialog.setCanceledOnTouchOutside(isCancellable());

        alertDialog.show();

    }


    public void closeSpinerDialog() {

        // The keyboard is hidden before dismissing, while the activity still has a focused view to
        // take the window token from.
        hideKeyboard();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Any failure is swallowed. If no view has focus, getCurrentFocus returns null, and the
     * resulting exception is caught so the close still goes ahead.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.context.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    private void showKeyboard(final EditText ettext) {
        ettext.requestFocus();
        ettext.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(ettext, 0);
            }
        }, 200);
    }


    private boolean isCancellable() {
        return cancellable;
    }

    private boolean isShowKeyboard() {
        return showKeyboard;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick1) {
        this.onSpinerItemClick = onSpinerItemClick1;
    }

    /**
     * Takes effect on the next showSpinerDialog call, which is where the flag is read.
     */
    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * As with cancellable, read only when the dialog is next built.
     */
    public void setShowKeyboard(boolean showKey) {
        this.showKeyboard = showKey;
    }
}
