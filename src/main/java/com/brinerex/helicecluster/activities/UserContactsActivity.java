/*
 * Shows the signed-in user's contacts in pages of ten, with a load-more button in the list footer.
 * onCreate either restores the list, offset and more-items flag from the saved bundle, or starts
 * from an empty list and fetches the first page. Each fetch runs GetContactListForUserAsyncTask;
 * its callback appends the page, rebuilds the list view through renderViewsWith, and advances
 * currentOffset. Tapping a row opens UserProfileActivity, and the menu opens a cluster search. A
 * RESULT_OK from either screen clears the list and fetches again from offset 0.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.ContactListAdapter;
import com.brinerex.helicecluster.asynctask.GetContactListForUserAsyncTask;
import com.brinerex.helicecluster.model.ContactEntry;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class UserContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bundle keys for the list, offset and more-items flag, so that recreating the screen (for
     * example on rotation) restores the rows without fetching them again.
     */
    private static final String ARG_USER_CONTACTS_ARRAY = "arg_user_contacts_array";
    private static final String ARG_USER_CONTACTS_CURRENT_OFFSET = "arg_user_contacts_current_offset";
    private static final String ARG_USER_CONTACTS_MORE_ITEMS = "arg_user_contacts_more_items";

    /**
     * Request codes for the two screens whose RESULT_OK makes onActivityResult reload the list
     * from the start.
     */
    private static final int REQUEST_CODE_SEARCH_CONTACTS_ACTIVITY = 1201;
    private static final int REQUEST_CODE_VIEW_USER_PROFILE_ACTIVITY = 1202;

    private ListView contactsListView;
    private TextView listIsEmptyTextView;
    private View footerView;
    private Button loadMoreContactsButton;
    private ArrayAdapter contactsListAdapter;
    private List<ContactEntry> contactList;
    private String userId;
    /**
     * Offset of the next page to fetch; it only moves forward in incrementCurrentOffset, by
     * MAX_CONTACTS_TO_RETRIEVE after each accepted answer, and is reset to 0 on reload.
     */
    private int currentOffset = 0;
    private boolean isFirstContactsRequest;
    /**
     * Taken from each answer and saved in the bundle; renderViewsWith uses it to show or hide the
     * load-more button.
     */
    private boolean moreItemsCanBeRetrieved;

    /**
     * Page size, and also the step by which currentOffset grows, so offsets run 0, 10, 20 and so
     * on.
     */
    private static final int MAX_CONTACTS_TO_RETRIEVE = 10;

    //==============================================================================================
    //  Override methods
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRotationForActivity(this, false);
        setContentView(R.layout.activity_user_contacts);

        HeliceApplication app = getApplicationContext();
        userId = app.getSession().getUserId();

        bindViews();

        // A restored screen renders its saved rows right away and sends no request; a fresh screen
        // starts with an empty list and asks for the page at offset 0.
        if (savedInstanceState != null) {
            contactList = savedInstanceState.getParcelableArrayList(ARG_USER_CONTACTS_ARRAY);
            currentOffset = savedInstanceState.getInt(ARG_USER_CONTACTS_CURRENT_OFFSET);
            moreItemsCanBeRetrieved = savedInstanceState.getBoolean(ARG_USER_CONTACTS_MORE_ITEMS);
            renderViewsWith(contactList);
        } else {
            contactList = new ArrayList<>();
            requestContactListForUser();
        }
    }

    /**
     * Rebuilds the adapter over the whole list on every call. When the list is empty the empty
     * view is set and the adapter of an earlier list is dropped; the footer button is left as it
     * was.
     */
    private void renderViewsWith(List<ContactEntry> contactList) {
        if (contactList.isEmpty()) {
            contactsListView.setEmptyView(listIsEmptyTextView);
            contactsListView.setAdapter(null);
        } else {
            int currentListViewPosition = 0;
            // Rebuilding the adapter moves the list back to the top, so the first visible row is
            // read before the rebuild and restored afterwards, which keeps a load-more tap from
            // jumping the user back to row 0.
            if (!isFirstContactsRequest)
                currentListViewPosition = contactsListView.getFirstVisiblePosition();

            if (moreItemsCanBeRetrieved) {
                loadMoreContactsButton.setVisibility(View.VISIBLE);
                loadMoreContactsButton.setOnClickListener(this);
            } else {
                loadMoreContactsButton.setVisibility(View.GONE);
            }

            // A new adapter is built over the whole accumulated list on each render, not only the
            // new page.
            contactsListAdapter = new ContactListAdapter(UserContactsActivity.this, contactList);
            contactsListView.setAdapter(contactsListAdapter);
            contactsListView.setOnItemClickListener(this);

            // A first visible row of 4 stays at row 4. At the top of the list it stays at 0.
            int selectedPosition = (currentListViewPosition > 0) ? currentListViewPosition : 0;
            contactsListView.setSelectionFromTop(selectedPosition, 0);
            Util.fixLagLoadingImagesOnListView(contactsListView);
        }
    }

    private void bindViews() {
        // The footer is added here, before any setAdapter call, which older Android versions
        // require for footer views.
        contactsListView = (ListView) findViewById(R.id.fragment_contact_list_listview);
        listIsEmptyTextView = (TextView) findViewById(android.R.id.empty);
        footerView = generateFooterView();
        loadMoreContactsButton = (Button) footerView.findViewById(R.id.load_more);
        contactsListView.addFooterView(footerView);
    }

    private View generateFooterView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_item_button_load_more_view, null, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_search_action) {
            Intent intent = new Intent(getApplicationContext(), SearchContactsFromClusterActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SEARCH_CONTACTS_ACTIVITY);
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the row position is the index into contactList.
        ContactEntry selectedUser = contactList.get(position);
        showUserProfile(selectedUser);
    }

    private void showUserProfile(ContactEntry selectedUser) {
        Intent intentUserProfile = new Intent(this, UserProfileActivity.class);
        intentUserProfile.putExtra(UserProfileActivity.ARG_USER_PROFILE_EMAIL, selectedUser.getEmail());
        // The profile is opened as someone else's and deletable, which makes UserProfileActivity
        // offer the delete action in its menu.
        intentUserProfile.putExtra(UserProfileActivity.ARG_USER_PROFILE_IS_OWN_PROFILE, false);
        intentUserProfile.putExtra(UserProfileActivity.ARG_USER_PROFILE_THIS_PROFILE_CAN_BE_DELETED, true);
        startActivityForResult(intentUserProfile, REQUEST_CODE_VIEW_USER_PROFILE_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        // The load-more button is the only view that gets this activity as its click listener, so
        // each click fetches the next page.
        requestContactListForUser();
    }

    /**
     * Called only after a page has been accepted, so the offset never advances for a dropped or
     * failed answer.
     */
    private void incrementCurrentOffset() {
        currentOffset += MAX_CONTACTS_TO_RETRIEVE;
        isFirstContactsRequest = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the contact list from the start if the contacts may have changed
        if (requestCode == REQUEST_CODE_SEARCH_CONTACTS_ACTIVITY ||
                requestCode == REQUEST_CODE_VIEW_USER_PROFILE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // Starting a new list and setting the offset to 0 also makes any answer still
                // pending for a later offset fail the check in the callback and be dropped.
                contactList = new ArrayList<>();
                currentOffset=0;
                requestContactListForUser();
            }
        }
    }

    private void requestContactListForUser() {
        // The offset is captured when the request is sent. Two quick taps at offset 10 both send
        // 10; the first answer passes the check and moves currentOffset to 20, so the second
        // answer (10 against 20) is dropped.
        final int requestedOffset = currentOffset;
        new GetContactListForUserAsyncTask(this, new GetContactListForUserAsyncTask.Callback() {
            public void onTaskFinished(List<ContactEntry> contacts, Boolean moreItemsAvailable) {
                // An answer for an offset already passed (a second tap before the first answer)
                // is dropped.
                if (requestedOffset != currentOffset) {
                    return;
                }
                contactList.addAll(contacts);
                moreItemsCanBeRetrieved = moreItemsAvailable;
                renderViewsWith(contactList);
                // The offset is advanced after rendering, so that renderViewsWith runs while the
                // check above still matches.
                incrementCurrentOffset();
            }
        }).execute(new String[]{userId, String.valueOf(currentOffset)});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current contact list
        outState.putParcelableArrayList(ARG_USER_CONTACTS_ARRAY, (ArrayList<? extends Parcelable>) contactList);
        outState.putInt(ARG_USER_CONTACTS_CURRENT_OFFSET, currentOffset);
        outState.putBoolean(ARG_USER_CONTACTS_MORE_ITEMS, moreItemsCanBeRetrieved);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

}
