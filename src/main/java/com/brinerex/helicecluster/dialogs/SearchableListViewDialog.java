/*
 * Builds an AlertDialog whose view, assembled in code, stacks a search field, a list of strings
 * and a hidden add button in a vertical LinearLayout. Each text change refills foundValuesList by
 * matching against the original items and swaps in a fresh adapter over it. When add-new is
 * enabled and nothing matches, the button appears, labelled with the typed term. Tapping a row or
 * the button reports the choice through OnDialogItemClickListener, with an index into the full
 * items list or -1 for typed text, and then dismisses the dialog.
 */
package com.brinerex.helicecluster.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.SearchableListViewDialogAdapter;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for display searchable list of items to select.
 */

public class SearchableListViewDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    /**
     * Used to build every child view and read strings; both adapters receive it cast to Activity.
     */
    private Context activityAtached;
    /**
     * The full, unfiltered list; the position passed to the callback for a row is an index into
     * it.
     */
    private List<String> itemsList;

    private OnDialogItemClickListener callback;

    private LinearLayout dialogViewlayout;
    private EditText searchTermEditText;
    private ListView itemsListView;
    /**
     * Current matches, cleared and refilled on each text change; onItemClick reads rows from here
     * whenever it is non-empty.
     */
    private ArrayList<String> foundValuesList;
    private SearchableListViewDialogAdapter listViewAdapter;
    private Button addNewItemButton;
    /**
     * Off by default, so the add button stays hidden unless setAddNewItemIfNotFoundEnabled(true)
     * is called before the user types.
     */
    private boolean addNewItemIfNotFoundEnabled = false;


    public SearchableListViewDialog(Context context, List<String> items, OnDialogItemClickListener listener) {
        super(context);
        activityAtached = context;
        itemsList = items;
        callback = listener;
        foundValuesList = new ArrayList<>();
        searchTermEditText = new EditText(activityAtached);
        itemsListView = new ListView(activityAtached);
        dialogViewlayout = new LinearLayout(activityAtached);
        // The cast throws ClassCastException if the context is not an Activity.
        listViewAdapter = new SearchableListViewDialogAdapter(items,(Activity)activityAtached);
        addNewItemButton = new Button(activityAtached);
        // A generated id lets onItemClick compare a clicked view's id with the button's.
        addNewItemButton.setId(Util.generateViewId());

        searchTermEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchTerm = searchTermEditText.getText().toString();
                // Cleared first so that matches from the previous term do not pile up.
                foundValuesList.clear();

                // This is a case-insensitive substring match against the trimmed term, and the
                // length check uses the trimmed term too, so "ab " matches the item "ab".
                for (int position = 0; position < items.size(); position++) {
                    String element = items.get(position);
                    // An empty or blank term passes both checks for every item, so clearing the
                    // field lists all items again.
                    if (searchTerm.trim().length() <= element.length() &&
                            element.toLowerCase().contains(searchTerm.toLowerCase().trim())) {
                        foundValuesList.add(element);
                    }
                }
                // A new adapter is built over the matches; listViewAdapter stays bound to the full
                // list.
                itemsListView.setAdapter(new SearchableListViewDialogAdapter(foundValuesList,(Activity)activityAtached));

                // Example: with add-new enabled and the term "xyz" matching nothing, the button
                // shows the string resource followed by " 'xyz'", using the untrimmed term.
                if (addNewItemIfNotFoundEnabled && foundValuesList.size() == 0) {
                    addNewItemButton.setVisibility(View.VISIBLE);
                    addNewItemButton.setText(activityAtached.getString(R.string.edit_user_profile_add_custom_technology_button_text) + " '" + searchTerm + "'");
                } else {
                    addNewItemButton.setVisibility(View.GONE);
                    addNewItemButton.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        // Hidden until a search finds nothing.
        addNewItemButton.setVisibility(View.GONE);
        addNewItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textSelecteditem = searchTermEditText.getText().toString();
                int finalPosition = -1;
                if (callback != null) {
                    // Typed text is reported with a null parent and -1 as both position and id, so
                    // listeners can tell it apart from a picked row.
                    callback.onDialogItemClicked(null, view, finalPosition, textSelecteditem, -1);
                }
                dismissDialog();
            }
        });

        // The full list is shown before any typing.
        itemsListView.setAdapter(listViewAdapter);
        itemsListView.setOnItemClickListener(this);

        dialogViewlayout.setOrientation(LinearLayout.VERTICAL);
        dialogViewlayout.addView(searchTermEditText);
        dialogViewlayout.addView(itemsListView);
        dialogViewlayout.addView(addNewItemButton);

        setView(dialogViewlayout);
        // Focus starts on the list rather than on the search field.
        itemsListView.requestFocus();
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Setters return this so that calls can be chained after construction.
     */
    public SearchableListViewDialog setSearchHint(@NonNull String text) {
        if (searchTermEditText != null) {
            searchTermEditText.setHint(text);
        }
        return this;
    }

    public SearchableListViewDialog setSearchIcon(@DrawableRes int icon) {
        if (searchTermEditText != null) {
            // Draws the icon at the left edge of the search field at its intrinsic size; 0 for the
            // other sides means no drawable.
            searchTermEditText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        return this;
    }

    public SearchableListViewDialog setAddNewItemIfNotFoundEnabled(@NonNull boolean value) {
        // Only read on the next text change; the button's current visibility is not recomputed
        // here.
        addNewItemIfNotFoundEnabled = value;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

        String textSelecteditem;
        int finalPosition;
        if (item.getId() == addNewItemButton.getId()) {
            textSelecteditem = searchTermEditText.getText().toString();
            finalPosition = -1;
        } else {
            // Row positions refer to the filtered list when it has matches. Example: with items
            // [Java, Kotlin, Go] and the term "o", the matches are [Kotlin, Go]; tapping row 1
            // gives "Go", which indexOf maps to 2.
            if (foundValuesList.size() > 0) {
                textSelecteditem = foundValuesList.get(position);
            } else {
                textSelecteditem = itemsList.get(position);
            }
            // indexOf returns the first occurrence, so duplicate strings all report the first
            // one's index.
            finalPosition = itemsList.indexOf(textSelecteditem);
        }
        if (callback != null) {
            callback.onDialogItemClicked(parent, item, finalPosition, textSelecteditem, id);
        }

        // Dismissed after the callback, so the listener runs while the dialog is still showing.
        dismiss();
    }


    public interface OnDialogItemClickListener {
        /**
         * Callback invoked when the item is pressed/selected.
         *  @param parent The AdapterView where the click happened.
         * @param view The view within the AdapterView that was clicked (this
         *            will be a view provided by the adapter)
         * @param position The position of the item in the full list
         * @param name The text of the selected item
         * @param id The row id of the item that was clicked
         */
        void onDialogItemClicked(AdapterView<?> parent, View view, int position, String name, long id);
    }
}
